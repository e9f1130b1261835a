/*
 * Robolectric tests of the address screens, run against the backend replacement from
 * BackendTestBase. They cover adding addresses through place search, making one the default and
 * deleting one. They also cover cases where adding must be refused, and a location fix that must
 * not reach screens already closed. The location fix comes from three system properties that are
 * set before and cleared after each test, so a test can remove one to simulate having no fix.
 * Helpers drive the list, add and search activities by hand, passing result intents between them
 * the way the framework would.
 */
package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalor.housekeeping.model.UserAddress;
import com.raltalor.housekeeping.ui.AddressAddActivity;
import com.raltalor.housekeeping.ui.AddressListActivity;
import com.raltalor.housekeeping.ui.AddressSearchActivity;
import com.raltalor.housekeeping.ui.MainActivity;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.tencentmap.mapsdk.map.MapView;

import backend.AccountApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends BackendTestBase {
    /**
     * The mobile number every test logs in with; backend.users.byMobile finds the same user by it.
     */
    private static final String MOBILE = "13800001010";

    @Before
    public void locateInBeijing() {
        // Coordinates near central Beijing, together with the address text the list screen is
        // expected to show as its location line.
        System.setProperty("location.lat", "39.9087");
        System.setProperty("location.lng", "116.3975");
        System.setProperty("location.address", "北京市东城区东长安街");
    }

    @After
    public void clearLocation() {
        System.clearProperty("location.lat");
        System.clearProperty("location.lng");
        System.clearProperty("location.address");
    }

    @Test
    public void addTwoAddressesThenSetDefaultAndDelete() {
        login(MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab index 3 is the personal center; idle lets the tab switch finish before its views are
        // clicked.
        main.mTabHost.getTabWidget().getChildAt(3).performClick(); // 个人中心
        idle();
        main.findViewById(R.id.personal_address).performClick();
        // Robolectric records started activities instead of launching them, so each recorded
        // intent is built into the next activity by hand.
        Intent toList = shadowOf(main).getNextStartedActivity();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, toList).setup().get();
        TextView location = list.findViewById(R.id.address_location);
        // Addresses are added only after the located address is shown, so that the list has its
        // fix first.
        waitFor("location fix", () -> location.getText().toString().equals("北京市东城区东长安街"));

        addAddress(list, "世纪大厦", "3单元501");
        addAddress(list, "阳光小区", "");
        int userId = backend.users.byMobile(MOBILE).id;
        ListView rows = list.findViewById(android.R.id.list);
        assertEquals(2, rows.getAdapter().getCount());
        AccountApi.Address first = backend.accounts.address(userId, ((UserAddress) rows.getAdapter().getItem(0)).id);
        AccountApi.Address second = backend.accounts.address(userId, ((UserAddress) rows.getAdapter().getItem(1)).id);
        // The stored text joins the place's district, its name and the detail typed in; the second
        // address has an empty detail, so it ends at the place name.
        assertEquals("北京市朝阳区世纪大厦3单元501", first.address);
        // The point comes from the picked suggestion, 39.921, not from the device fix at 39.9087.
        assertEquals(39.921, first.mapPoint.x, 1e-6);
        // Nothing was set as default, yet the first address saved is the default.
        assertTrue(first.isDefault);
        assertEquals("北京市东城区阳光小区", second.address);

        // Row 1 is the second address, and item 0 of its menu makes it the default.
        contextMenu(rows, 1, 0); // 设为默认地址
        // first and second are backend records, and the wait relies on their flags changing as the
        // server handles the call.
        waitFor("set default", () -> second.isDefault && !first.isDefault);
        // After the reload, the default address is listed first.
        assertEquals(second.id, ((UserAddress) rows.getAdapter().getItem(0)).id);
        // Because of the reorder, row 1 now holds the first address, and that is the one deleted.
        contextMenu(rows, 1, 1); // 删除地址
        waitFor("delete", () -> backend.accounts.address(userId, first.id) == null);
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void addingIsRefusedWithoutALocationFixOrAPlace() {
        login(MOBILE);
        Intent toList = new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class);
        // Clearing only the latitude is enough for the list to find no fix, so its add button
        // starts nothing.
        System.clearProperty("location.lat");
        AddressListActivity unlocated = Robolectric.buildActivity(AddressListActivity.class, toList).setup().get();
        idle();
        unlocated.findViewById(R.id.title_right).performClick();
        assertNull(shadowOf(unlocated).getNextStartedActivityForResult());

        // Located, but no place chosen: the device's geocoder has no address for the fix.
        locateInBeijing();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, toList).setup().get();
        idle();
        list.findViewById(R.id.title_right).performClick();
        AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        idle();
        add.findViewById(R.id.address_save).performClick();
        // Saving with no place chosen is refused with the address_no_empty toast.
        assertEquals(add.getString(R.string.address_no_empty), ShadowToast.getTextOfLatestToast());
        // a marker dragged, then its info window tapped: the place is never its coordinate text
        MapView map = add.findViewById(R.id.mapview);
        map.performLongPress(new LatLng(39.92, 116.40));
        map.performMarkerDrag(map.getMarkers().get(0), new LatLng(39.93, 116.41));
        map.performInfoWindowClick(map.getMarkers().get(0));
        // Toasts are counted so the next check proves a new refusal toast appeared, rather than
        // the earlier one still being the latest.
        int toasts = ShadowToast.shownToastCount();
        add.findViewById(R.id.address_save).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(add.getString(R.string.address_no_empty), ShadowToast.getTextOfLatestToast());
        idle();
        // After queued work has run, the screen is still open and the backend log shows no create
        // call.
        assertFalse(add.isFinishing());
        assertFalse(backend.log.stream().anyMatch(line -> line.startsWith("user.address.create")));
    }

    /** The add screen, then its place search, both left before their location fix: the fix reaches neither. */
    @Test
    public void screensLeftBeforeTheirFixGetNoFix() {
        login(MOBILE);
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class)).setup().get();
        idle();
        list.findViewById(R.id.title_right).performClick();
        ActivityController<AddressAddActivity> adding = Robolectric.buildActivity(AddressAddActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).create().start().resume();
        adding.get().findViewById(R.id.address_tv).performClick();
        ActivityController<AddressSearchActivity> searching = Robolectric.buildActivity(AddressSearchActivity.class,
                shadowOf(adding.get()).getNextStartedActivityForResult().intent).create().start().resume();
        // Both screens are destroyed before idle lets pending work run. Empty overlay lists
        // afterwards show that neither map drew a location.
        searching.pause().stop().destroy();
        adding.pause().stop().destroy();
        idle();
        assertTrue(((MapView) searching.get().findViewById(R.id.mapview)).getOverlays().isEmpty());
        assertTrue(((MapView) adding.get().findViewById(R.id.mapview)).getOverlays().isEmpty());
    }

    /** From the list's add button: search a place, pick it, add a detail, save. */
    private void addAddress(AddressListActivity list, String keyword, String detail) {
        list.findViewById(R.id.title_right).performClick();
        // Keeps the recorded intent so the add screen's result can later be matched back to this
        // request.
        ShadowActivity.IntentForResult toAdd = shadowOf(list).getNextStartedActivityForResult();
        AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class, toAdd.intent).setup().get();
        idle();

        add.findViewById(R.id.address_tv).performClick();
        ShadowActivity.IntentForResult toSearch = shadowOf(add).getNextStartedActivityForResult();
        AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, toSearch.intent).setup().get();
        ((EditText) search.findViewById(R.id.title_search_et)).setText(keyword);
        ListView suggestions = search.findViewById(android.R.id.list);
        // Suggestions arrive from the backend asynchronously, so the list is polled until it has
        // rows.
        waitFor("suggestions", () -> suggestions.getAdapter().getCount() > 0);
        // Picks the first suggestion; the caller's district and point checks depend on which one
        // that is.
        suggestions.performItemClick(null, 0, 0);
        idle();
        search.findViewById(R.id.address_search_ok_btn).performClick();
        assertTrue(search.isFinishing());
        // Delivers the search result to the add screen as onActivityResult would, matched by the
        // intent that started the search.
        shadowOf(add).receiveResult(toSearch.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());

        ((EditText) add.findViewById(R.id.address_detail_et)).setText(detail);
        add.findViewById(R.id.address_save).performClick();
        waitFor("address saved", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Feeds the saved address back to the list the same way, so the list updates its rows.
        shadowOf(list).receiveResult(toAdd.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
    }

    /** Long-presses a row and picks an item of its context menu. */
    private static void contextMenu(ListView rows, int position, int item) {
        idle();
        // Targets the row's view among the laid-out children, which is why the looper is idled
        // first.
        rows.showContextMenuForChild(rows.getChildAt(position));
        idle();
        // Under Robolectric the context menu appears as an alert dialog, so its item is clicked
        // through the dialog's shadow.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    private static void idle() {
        // An always-true condition makes waitFor just process pending main-looper work.
        waitFor("main looper", () -> true);
    }
}
