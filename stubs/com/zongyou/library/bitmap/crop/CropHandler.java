// Working replacement of the outside library com.zongyou.library, written from the app's callers: receiver of the pick-and-crop result.
package com.zongyou.library.bitmap.crop;

import android.app.Activity;
import android.net.Uri;

/** Implemented by the screen that picks a photo; CropHelper.handleResult reports back here. */
public interface CropHandler {
    void onPhotoCropped(Uri uri);

    void onCropCancel();

    void onCropFailed(String message);

    CropParams getCropParams();

    Activity getContext();
}
