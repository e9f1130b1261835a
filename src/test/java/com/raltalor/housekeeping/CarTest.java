/*
 * Tests the car list and car add screen against the test backend. One test adds two cars, each
 * with an album photo and a brand from the brand list. It then sets the second car as default,
 * deletes the first, and finally deletes the default, checking the backend's records and the
 * stored default car at each step. The other test fills the add form one field at a time and
 * expects the next missing field's toast after each tap. Without a photo, the screen must stay
 * open and the backend must never log a vehicle add. Screens started for a result are built from
 * their intent and answered by hand with receiveResult.
 */
package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.raltalor.housekeeping.model.Car;
import com.raltalor.housekeeping.ui.CarAddActivity;
import com.raltalor.housekeeping.ui.CarListActivity;
import com.raltalor.housekeeping.ui.CarVehicleBrandListActivity;
import com.raltalor.housekeeping.ui.LoadingActivity;
import com.zongyou.library.util.storage.PreferenceUtils;

import backend.AccountApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class CarTest extends BackendTestBase {
    /**
     * The list must hold exactly two cars after two adds, so this account starts with none.
     */
    private static final String MOBILE = "13800001111";

    /**
     * Holds the OSS root folder and the album pictures. JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearOssRoot() {
        // The OSS root is a JVM-wide system property, so clearing it keeps one test's folder from
        // leaking into later tests.
        System.clearProperty("oss.root");
    }

    @Test
    public void addTwoCarsThenSetDefaultAndDelete() throws IOException {
        // Set before startApp, because the config call that brings the OSS settings runs there.
        System.setProperty("oss.root", folder.newFolder("oss").getPath());
        startApp();
        login(MOBILE);
        CarListActivity list = openCarList();

        addCar(list, "京A12345", "张先生", 1, "白色");
        addCar(list, "京B67890", "李女士", 4, "黑色");
        // The backend's user id is needed to look up each car record by the id its list row holds.
        int userId = backend.users.byMobile(MOBILE).id;
        ListView rows = list.findViewById(android.R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        // Rows keep the order the cars were added in, so row 0 is the first plate and row 1 the
        // second.
        AccountApi.Car first = backend.accounts.car(userId, ((Car) rows.getAdapter().getItem(0)).id);
        AccountApi.Car second = backend.accounts.car(userId, ((Car) rows.getAdapter().getItem(1)).id);
        assertEquals("京A12345", first.plateNumber);
        assertEquals("奥迪", first.brand.name);
        // Status 1 marks the default, and the first car added takes it.
        assertEquals(1, first.status);
        // The message shows the actual path if the stored image is not the cropped file.
        assertTrue(first.image, first.image.endsWith("crop_cache_file.jpg"));
        assertEquals("奔驰", second.brand.name);

        // Sets the second car as default. The wait reads the record objects fetched above, so it
        // sees their status fields change as the backend updates them in place: first from 1 to 0,
        // second from 0 to 1.
        popupMenu(rows, 1, R.id.action_default);
        waitFor("set default", () -> second.status == 1 && first.status == 0);
        // The app also keeps the default car in preferences, and it must now hold the second car's
        // id.
        assertEquals(second.id, PreferenceUtils.getObject(RuntimeEnvironment.getApplication(), Car.class).id);
        // Row 1 now holds the first car, which means the new default moved to the top of the list.
        popupMenu(rows, 1, R.id.action_del);
        waitFor("delete", () -> backend.accounts.car(userId, first.id) == null);
        assertEquals(1, rows.getAdapter().getCount());
        popupMenu(rows, 0, R.id.action_del); // the default car itself
        waitFor("default deleted", () -> backend.accounts.car(userId, second.id) == null);
        // Deleting the default must also clear the stored car, which then reads back with id 0.
        waitFor("no default kept", () -> PreferenceUtils.getObject(RuntimeEnvironment.getApplication(), Car.class).id == 0);
    }

    @Test
    public void newCarNeedsPlateNicknameBrandColourAndPhoto() {
        login(MOBILE);
        CarListActivity list = openCarList();
        // The title's right button starts the add screen for a result.
        list.findViewById(R.id.title_right).performClick();
        CarAddActivity add = Robolectric.buildActivity(CarAddActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        // Each tap with one more field filled must move to the next field's message. The order
        // checked is plate, nickname, brand, colour and then photo.
        assertEquals(add.getString(R.string.msg_error_car_add_licence), complete(add));
        ((EditText) add.findViewById(R.id.car_add_licence)).setText("京C00001");
        assertEquals(add.getString(R.string.msg_error_car_add_nickname), complete(add));
        ((EditText) add.findViewById(R.id.car_add_nickname)).setText("王先生");
        assertEquals(add.getString(R.string.msg_error_car_add_style), complete(add));
        pickBrand(add, 1);
        assertEquals(add.getString(R.string.msg_error_car_add_color), complete(add));
        ((EditText) add.findViewById(R.id.car_add_color)).setText("红色");
        assertEquals(add.getString(R.string.car_add_img_hint), complete(add)); // a new car needs its photo
        // Once queued work has run, the screen must still be open and the backend log must hold no
        // vehicle.add line.
        idle();
        assertFalse(add.isFinishing());
        assertFalse(backend.log.stream().anyMatch(line -> line.startsWith("vehicle.add")));
    }

    /** Taps 完成 and gives the toast it shows. */
    private static String complete(CarAddActivity add) {
        // Returns the latest toast. If a tap shows none, the string is an earlier toast.
        add.findViewById(R.id.title_right).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The splash and its config call (the OSS settings come with it). */
    private void startApp() {
        // Building the splash starts its config request. The config preference turns true once
        // that answer is stored.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        waitFor("config", () -> PreferenceUtils.getValue(RuntimeEnvironment.getApplication(), "config", false));
    }

    /** The car list as the order screen opens it, to choose a car. */
    private CarListActivity openCarList() {
        Intent carIntent = new Intent(RuntimeEnvironment.getApplication(), CarListActivity.class);
        carIntent.putExtra("isSelect", true);
        CarListActivity list = Robolectric.buildActivity(CarListActivity.class, carIntent).setup().get();
        // The list is ready once the swipe refresh stops spinning after its first load.
        SwipeRefreshLayout refresh = list.findViewById(R.id.swipe_container);
        waitFor("car list", () -> !refresh.isRefreshing());
        return list;
    }

    /** From the list's add button: a photo from the album, a brand, the fields, then complete. */
    private void addCar(CarListActivity list, String plate, String nickname, int brandFlatPosition, String colour)
            throws IOException {
        list.findViewById(R.id.title_right).performClick();
        ShadowActivity.IntentForResult toAdd = shadowOf(list).getNextStartedActivityForResult();
        CarAddActivity add = Robolectric.buildActivity(CarAddActivity.class, toAdd.intent).setup().get();

        // The image tap shows a popup window of photo sources. Idling lets it appear before it is
        // read.
        add.findViewById(R.id.car_add_img).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.photo_album).performClick();
        ShadowActivity.IntentForResult toAlbum = shadowOf(add).getNextStartedActivityForResult();
        // The album's answer is faked as RESULT_OK with the URI of the PNG that photo writes, sent
        // straight to the add screen's result handler.
        shadowOf(add).receiveResult(toAlbum.intent, Activity.RESULT_OK, new Intent().setData(photo()));

        pickBrand(add, brandFlatPosition);
        ((EditText) add.findViewById(R.id.car_add_licence)).setText(plate);
        ((EditText) add.findViewById(R.id.car_add_nickname)).setText(nickname);
        ((EditText) add.findViewById(R.id.car_add_color)).setText(colour);
        add.findViewById(R.id.title_right).performClick();
        // Saving goes through the backend, so the screen finishes only once that answer has
        // arrived.
        waitFor("car saved", add::isFinishing);
        // The add screen's result data goes back to the list, so the new car shows as a row.
        shadowOf(list).receiveResult(toAdd.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
    }

    /** Opens the brand list from the style field and taps the brand at that flat position (1: 奥迪, 4: 奔驰). */
    private static void pickBrand(CarAddActivity add, int flatPosition) {
        add.findViewById(R.id.car_add_style).performClick();
        ShadowActivity.IntentForResult toBrands = shadowOf(add).getNextStartedActivityForResult();
        CarVehicleBrandListActivity brands = Robolectric.buildActivity(CarVehicleBrandListActivity.class,
                toBrands.intent).setup().get();
        ExpandableListView groups = brands.findViewById(android.R.id.list);
        waitFor("brands", () -> groups.getExpandableListAdapter() != null);
        // performItemClick takes a flat position over both group and child rows, so the position
        // depends on how the brand groups are laid out.
        groups.performItemClick(null, flatPosition, 0);
        // A brand tap must finish the brand list at once, before its result is passed to the add
        // screen.
        assertTrue(brands.isFinishing());
        shadowOf(add).receiveResult(toBrands.intent, Activity.RESULT_OK, shadowOf(brands).getResultIntent());
    }

    /** Long-presses a row and picks an item of its popup menu. */
    private static void popupMenu(ListView rows, int position, int itemId) {
        // getChildAt works on laid-out child views, not adapter positions, so the list must lay
        // out its rows first.
        idle();
        rows.showContextMenuForChild(rows.getChildAt(position));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow's listener is called directly with the menu item, as a tap on that item would
        // call it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    /** A picture in the album. */
    private Uri photo() throws IOException {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes an 80 by 60 ARGB bitmap as a PNG at quality 100 into a fresh temporary file.
            // try-with-resources closes the stream before the URI is handed out.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static void idle() {
        // The condition holds at once, so the call only gives queued main-looper work a run.
        waitFor("main looper", () -> true);
    }
}
