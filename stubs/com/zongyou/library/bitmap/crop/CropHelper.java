// Working replacement of the outside library com.zongyou.library, written from the app's callers: camera/gallery pick and crop flow.
package com.zongyou.library.bitmap.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The flow: the screen starts buildCaptureIntent (request 128, the camera writes to
 * CropParams.uri) or buildGalleryIntent (request 126) and forwards onActivityResult to
 * handleResult. The picked photo is then cropped to CropParams.outputX x outputY into
 * CropParams.uri: by the system crop activity (request 127) where the device has one, otherwise
 * here in the app. Finally CropHandler.onPhotoCropped gets CropParams.uri.
 */
public class CropHelper {
    private static final int REQUEST_GALLERY = 126;
    private static final int REQUEST_CROP = 127;
    private static final int REQUEST_CAMERA = 128;

    private static final String CROP_ACTION = "com.android.camera.action.CROP";

    public static Intent buildCaptureIntent(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        return intent;
    }

    public static Intent buildGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return intent;
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCropCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onCropFailed("result code " + resultCode);
            return;
        }
        CropParams params = handler.getCropParams();
        switch (requestCode) {
            case REQUEST_CROP:
                handler.onPhotoCropped(params.uri);
                break;
            case REQUEST_CAMERA:
                crop(handler, params, params.uri);
                break;
            case REQUEST_GALLERY:
                if (data == null || data.getData() == null) {
                    handler.onCropFailed("no photo picked");
                } else {
                    crop(handler, params, data.getData());
                }
                break;
        }
    }

    /** Deletes the cropped photo file of uri; true when a file was removed. */
    public static boolean clearCachedCropFile(Uri uri) {
        if (uri == null || uri.getPath() == null || !"file".equals(uri.getScheme())) {
            return false;
        }
        File file = new File(uri.getPath());
        return file.exists() && file.delete();
    }

    private static void crop(CropHandler handler, CropParams params, Uri source) {
        Activity activity = handler.getContext();
        Intent intent = new Intent(CROP_ACTION);
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", params.outputX);
        intent.putExtra("aspectY", params.outputY);
        intent.putExtra("outputX", params.outputX);
        intent.putExtra("outputY", params.outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_CROP);
            return;
        }
        try {
            cropInApp(activity, source, params);
            handler.onPhotoCropped(params.uri);
        } catch (IOException e) {
            handler.onCropFailed(e.getMessage());
        }
    }

    /** Centre-crops the source photo to the output aspect ratio, scales it and saves it as JPEG. */
    private static void cropInApp(Activity activity, Uri source, CropParams params) throws IOException {
        Bitmap bitmap;
        InputStream in = activity.getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("cannot open " + source);
        }
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (bitmap == null) {
            throw new IOException("not a picture: " + source);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * params.outputY / params.outputX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * params.outputX / params.outputY);
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        Bitmap output = Bitmap.createBitmap(params.outputX, params.outputY, Bitmap.Config.ARGB_8888);
        new Canvas(output).drawBitmap(bitmap, new Rect(left, top, left + cropWidth, top + cropHeight),
                new Rect(0, 0, params.outputX, params.outputY), null);
        File file = new File(params.uri.getPath());
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            output.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
