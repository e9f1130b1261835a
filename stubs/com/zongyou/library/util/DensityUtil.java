// Working replacement of the outside library com.zongyou.library, written from the app's callers: unit conversion.
package com.zongyou.library.util;

import android.content.Context;

public class DensityUtil {

    /** Scaled pixels to pixels for the device's font scale, rounded. */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
