// Working replacement of the outside library com.zongyou.library, written from the app's callers: downloads a new app version through DownloadManager.
package com.zongyou.library.app.upgrade;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class UpgradeManager {
    static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Queues the download of the app package at uri into the public download folder and returns
     * the download id, which DownloadCompleteReceiver waits for.
     */
    public static long updgrade(Context context, Uri uri, String title, String description) {
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType(APK_MIME_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        String name = uri.getLastPathSegment();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                name != null && name.endsWith(".apk") ? name : title + ".apk");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
