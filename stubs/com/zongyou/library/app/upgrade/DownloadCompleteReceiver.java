// Working replacement of the outside library com.zongyou.library, written from the app's callers: opens the installer when the upgrade download finishes.
package com.zongyou.library.app.upgrade;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Registered for DownloadManager.ACTION_DOWNLOAD_COMPLETE. When the download it was made for
 * completes, it hands the downloaded package to the system installer.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    private final long mDownloadId;

    public DownloadCompleteReceiver(long downloadId) {
        mDownloadId = downloadId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (id != mDownloadId) {
            return;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri apk = manager.getUriForDownloadedFile(id);
        if (apk != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(apk, UpgradeManager.APK_MIME_TYPE);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    }
}
