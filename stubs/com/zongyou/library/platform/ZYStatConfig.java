// Working replacement of the outside library com.zongyou.library, written from the app's callers: page statistics, a plain stand-in that only logs page visits.
package com.zongyou.library.platform;

import android.content.Context;
import android.util.Log;

public class ZYStatConfig {
    private static final String TAG = "ZYStatConfig";

    public static void onPageResume(Context context) {
        Log.d(TAG, "page resume " + context.getClass().getName());
    }

    public static void onPagePause(Context context) {
        Log.d(TAG, "page pause " + context.getClass().getName());
    }
}
