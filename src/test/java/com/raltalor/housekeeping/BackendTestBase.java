package com.raltalor.housekeeping;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.raltalor.housekeeping.ui.LoginQuikActivity;
import com.raltalor.housekeeping.util.O2OUtils;

import backend.BackendServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the backend replacement in-process on a free loopback port with fresh state, points the
 * app's HTTP at it through the JVM proxy settings, and idles the main looper in bounded loops.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class BackendTestBase {
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // process singletons would carry the last test's database and files into this one
        java.lang.reflect.Field db = com.raltalor.housekeeping.db.DBManager.class.getDeclaredField("mInstance");
        db.setAccessible(true);
        db.set(null, null);
        CacheManager.getCacheManager().clearAll(false);
        backend = new BackendServer().start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.setProperty("backend.plainHttp", "true");
    }

    @After
    public void stopBackend() {
        backend.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Logs in as a user does on the quick-login screen, with the code the backend "sent". */
    protected void login(String mobile) {
        LoginQuikActivity activity = Robolectric.buildActivity(LoginQuikActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_mobile)).setText(mobile);
        activity.findViewById(R.id.login_get_code).performClick();
        waitFor("sms code", () -> backend.accounts.smsCode(mobile) != null);
        ((EditText) activity.findViewById(R.id.login_code_edit)).setText(backend.accounts.smsCode(mobile));
        activity.findViewById(R.id.login_btn).performClick();
        waitFor("login", () -> O2OUtils.isLogin(RuntimeEnvironment.getApplication()));
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the device's network off or back on, as NetworkUtils sees it. */
    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper's clock forward, e.g. past a timer. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
