package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalor.housekeeping.db.O2ODBUtils;
import com.raltalor.housekeeping.ui.LoadingActivity;
import com.raltalor.housekeeping.ui.MainActivity;
import com.zongyou.library.util.storage.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends BackendTestBase {

    @Test
    public void splashLoadsConfigThenMainShowsHome() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitFor("config", () -> PreferenceUtils.getValue(RuntimeEnvironment.getApplication(), "config", false));
        assertTrue(O2ODBUtils.hasCity(loading));
        advance(3000);
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView tip = main.findViewById(R.id.config_tip);
        assertEquals(View.GONE, tip.getVisibility());
        ListView list = main.findViewById(android.R.id.list);
        waitFor("home categories", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    }
}
