/*
 * Starts the app the way a user does and checks the main screen it leads to. startApp, also used
 * by the other test classes, builds the splash, optionally waits for the "config" preference,
 * moves the clock 3000 ms on and builds MainActivity from the intent the splash started. The tests
 * cover the config loaded, the config missing with the backend stopped, the city from a location
 * given by system properties followed by a pick in the city list, and the service phone dialled
 * from the title button.
 */
package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalor.housekeeping.db.O2ODBUtils;
import com.raltalor.housekeeping.ui.CityListActivity;
import com.raltalor.housekeeping.ui.LoadingActivity;
import com.raltalor.housekeeping.ui.MainActivity;
import com.zongyou.library.util.storage.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends BackendTestBase {

    /** The app's start: the splash, its config call and timer, then the main screen. */
    static MainActivity startApp(boolean waitForConfig) {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        if (waitForConfig) {
            // Waits for the boolean preference "config" to read true; with the backend down it
            // never does, so that test passes false.
            waitFor("config", () -> PreferenceUtils.getValue(RuntimeEnvironment.getApplication(), "config", false));
        }
        // The clock is moved 3000 ms on before the splash's started intent is read.
        advance(3000);
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void splashLoadsConfigThenMainShowsHome() {
        MainActivity main = startApp(true);
        // With the config loaded, the local database holds cities.
        assertTrue(O2ODBUtils.hasCity(main));
        TextView tip = main.findViewById(R.id.config_tip);
        assertEquals(View.GONE, tip.getVisibility());
        ListView list = main.findViewById(android.R.id.list);
        // Waits for more than one row in the home list.
        waitFor("home categories", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    }

    @Test
    public void withTheBackendDownTheConfigTipShows() {
        // The backend is stopped before start, so the config call fails and startApp is told not
        // to wait.
        backend.stop();
        MainActivity main = startApp(false);
        TextView tip = main.findViewById(R.id.config_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(main.getString(R.string.msg_error_config), tip.getText().toString());
    }

    @Test
    public void cityFromLocationThenChosenInTheCityList() {
        // The location is given through these system properties; finally clears them so later
        // tests see none.
        System.setProperty("location.lat", "39.9");
        System.setProperty("location.lng", "116.4");
        System.setProperty("location.city", "杭州");
        try {
            MainActivity main = startApp(true);
            TextView city = main.findViewById(R.id.title_left);
            waitFor("located city", () -> "杭州".contentEquals(city.getText()));

            city.performClick();
            // The city list is started for a result, so its intent comes from the for-result queue
            // and its result is handed back by hand.
            Intent toList = shadowOf(main).getNextStartedActivityForResult().intent;
            CityListActivity list = Robolectric.buildActivity(CityListActivity.class, toList).setup().get();
            ListView cities = list.findViewById(android.R.id.list);
            cities.performItemClick(null, 1, 0); // the row after the location header: 北京
            assertTrue(list.isFinishing());
            // receiveResult passes the list's result intent to the main screen with RESULT_OK, as
            // the system would once the list finished.
            shadowOf(main).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
            assertEquals("北京", city.getText().toString());
        } finally {
            System.clearProperty("location.lat");
            System.clearProperty("location.lng");
            System.clearProperty("location.city");
        }
    }

    @Test
    public void titleButtonDialsTheConfiguredServicePhone() {
        MainActivity main = startApp(true);
        main.findViewById(R.id.title_right).performClick();
        // A dialog comes first, and its positive button starts the dial.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("dial", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent dial = shadowOf(main).getNextStartedActivity();
        // The tel: URI carries the serviceTel value from the backend's seed.
        assertEquals("tel:" + backend.seed.get("serviceTel").getAsString(), dial.getDataString());
    }
}
