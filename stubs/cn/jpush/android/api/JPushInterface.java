// Stand-in for the JPush push service: keeps the alias the app sets (readable by tests through getAlias) and reports success.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;

/**
 * No push server exists here: setAlias keeps the alias and tells the callback, on the main looper,
 * code 0 with the alias and no tags. Nothing is ever pushed.
 */
public class JPushInterface {
    private static volatile String alias;

    /** Starts the push service; the stand-in has nothing to start. */
    public static void init(Context context) {
    }

    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        alias = newAlias;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, newAlias, Collections.<String>emptySet());
                }
            });
        }
    }

    /** The alias last set, or null. */
    public static String getAlias() {
        return alias;
    }
}
