/*
 * Checks parts of the app that need no screen flow: the SQLite city store, logout, the response
 * check used after requests, and the cache manager. Cities are built in memory by city and written
 * in batches. The response check runs on a bare Activity, once for success and once for each kind
 * of failure. The cache test saves a one-entry category list and then clears the cache both ways.
 */
package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.raltalor.housekeeping.db.O2ODBUtils;
import com.raltalor.housekeeping.hand.ResponseCode;
import com.raltalor.housekeeping.model.City;
import com.raltalor.housekeeping.model.ConfigCategory;
import com.raltalor.housekeeping.model.result.BaseResult;
import com.raltalor.housekeeping.model.result.ConfigCategoryListResultInfo;
import com.raltalor.housekeeping.service.O2OService;
import com.raltalor.housekeeping.ui.LoginQuikActivity;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FoundationTest extends BackendTestBase {
    /**
     * The Robolectric application serves as the Context for the database and preference calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static City city(int id, String name, boolean isDefault) {
        City city = new City();
        city.id = id;
        city.name = name;
        city.isDefault = isDefault;
        return city;
    }

    @Test
    public void citiesAreStoredAndLookedUpInSqlite() {
        // The database must start empty for this first check to hold.
        assertFalse(O2ODBUtils.hasCity(app));
        O2ODBUtils.addCity(app, Arrays.asList(city(1, "北京", false), city(2, "上海", true)));
        // A second batch replaces the first. Afterwards 北京 (id 1) is gone, 广州 is added and 上海
        // stays, so the count is 2.
        O2ODBUtils.addCity(app, Arrays.asList(city(3, "广州", false), city(2, "上海", true)));
        O2ODBUtils.addCity(app, Collections.emptyList()); // an empty list keeps the stored rows
        assertEquals(2, O2ODBUtils.getCitys(app).size());
        // 上海 is the city flagged as default in both batches.
        assertEquals("上海", O2ODBUtils.getDefaultCity(app).name);
        assertEquals(3, O2ODBUtils.getCityByName(app, "广州").id);
        assertEquals("广州", O2ODBUtils.getCityById(app, 3).name);
        assertNull(O2ODBUtils.getCityById(app, 1));
    }

    @Test
    public void logoutClearsTheStoredLogin() {
        login("13900002222");
        O2OService.logout(app);
        assertFalse(O2OUtils.isLogin(app));
        // Logout must also blank the stored token, not just the login flag.
        assertEquals("", PreferenceUtils.getValue(app, "logintoken", ""));
    }

    @Test
    public void checkResponseAcceptsSuccessAndReportsEachFailure() {
        // A bare Activity gives checkResponse a screen to toast on and to start activities from.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        BaseResult result = new BaseResult();
        result.code = ResponseCode.SUCCESS.code;
        assertTrue(O2OUtils.checkResponse(screen, result));

        // This code toasts the unlogin message but starts no screen.
        result.code = 99996;
        assertFalse(O2OUtils.checkResponse(screen, result));
        assertEquals(ResponseCode.ERROR_UNLOGIN.msg, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Unlike 99996, this code also sends the user to the quick login screen.
        result.code = 99997;
        assertFalse(O2OUtils.checkResponse(screen, result));
        assertEquals(ResponseCode.ERROR_TOKEN.msg, ShadowToast.getTextOfLatestToast());
        Intent relogin = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginQuikActivity.class.getName(), relogin.getComponent().getClassName());

        // Any other failing code shows the server's own msg text.
        result.code = 1;
        result.msg = "库存不足";
        assertFalse(O2OUtils.checkResponse(screen, result));
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());

        // A null result counts as failure and shows the generic error string.
        assertFalse(O2OUtils.checkResponse(screen, null));
        assertEquals(screen.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheManagerSavesReadsAndClears() {
        ConfigCategoryListResultInfo categories = new ConfigCategoryListResultInfo();
        categories.data = new ArrayList<>();
        ConfigCategory clean = new ConfigCategory();
        clean.name = "保洁";
        categories.data.add(clean);
        // The manager is reached through a static getter, so saved data stays in place across
        // calls until it is cleared.
        CacheManager.getCacheManager().saveCategory(categories);
        assertEquals("保洁", CacheManager.getCacheManager().getCategory().data.get(0).name);

        // clearAll(false) keeps the categories. clearAll(true) drops both the categories and the
        // banner.
        CacheManager.getCacheManager().clearAll(false);
        assertEquals("保洁", CacheManager.getCacheManager().getCategory().data.get(0).name);
        CacheManager.getCacheManager().clearAll(true);
        assertNull(CacheManager.getCacheManager().getCategory());
        assertNull(CacheManager.getCacheManager().getBanner());
    }
}
