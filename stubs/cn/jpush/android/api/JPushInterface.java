// Stand-in for the JPush push service: once started, keeps the alias the app sets (readable by tests through getAlias) and reports success.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;

/**
 * No push server exists here: after init, setAlias keeps the alias and tells the callback, on the
 * main looper, code 0 with the alias and no tags; before init it is ignored. Nothing is ever pushed.
 */
public class JPushInterface {
    private static volatile boolean started;
    private static volatile String alias;

    /** Starts the push service; the stand-in only notes that it was started. */
    public static void init(Context context) {
        started = true;
    }

    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        if (!started) {
            return;
        }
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
