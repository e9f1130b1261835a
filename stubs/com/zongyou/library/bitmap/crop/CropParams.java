// Working replacement of the outside library com.zongyou.library, written from the app's callers: where and how big a cropped photo is made.
package com.zongyou.library.bitmap.crop;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * uri is both the camera's capture target and the file the cropped photo is written to; outputX
 * and outputY are the size of the cropped photo, whose aspect ratio they also set.
 */
public class CropParams {
    private static final String CROP_CACHE_FILE_NAME = "crop_cache_file.jpg";

    public Uri uri;
    public int outputX = 300;
    public int outputY = 300;

    public CropParams() {
        uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), CROP_CACHE_FILE_NAME));
    }
}
