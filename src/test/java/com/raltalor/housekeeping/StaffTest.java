/*
 * Checks the staff profile screens against the test backend. The first test goes from the staff
 * choice for service 1 to the profile, reads the rating counts in the pager's tab titles and the
 * rows of two pages, and toggles the collect button, checking the backend log for a create and
 * then a delete. The second test has another user make and rate 63 orders for staff 3, opens two
 * profiles one over the other, and on each of the four rating pages refreshes, scrolls early, then
 * pages on after an offline try. The helpers find a rating page by the "android:switcher:" tag a
 * FragmentPagerAdapter gives its pages, and force list layout passes by hand.
 */
package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raltalor.housekeeping.model.OrderRate;
import com.raltalor.housekeeping.ui.DesignatedPersonnelActivity;
import com.raltalor.housekeeping.ui.EvaluationListActivity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StaffTest extends BackendTestBase {

    /** J20: from the staff choice, the staff profile with ratings by level, collected and uncollected. */
    @Test
    public void staffProfileShowsRatingsByLevelAndCollects() {
        login("13800000020");
        // goodsId 1 picks the service whose staff are listed; the first row turns out to be staff
        // 1, as the started intent shows.
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), DesignatedPersonnelActivity.class)
                .putExtra("goodsId", "1");
        DesignatedPersonnelActivity staffList = Robolectric.buildActivity(DesignatedPersonnelActivity.class, choose)
                .setup().get();
        ListView people = staffList.findViewById(R.id.personnel_list);
        // The staff list loads from the backend, so the test waits for an adapter with rows before
        // clicking.
        waitFor("staff list", () -> people.getAdapter() != null && people.getAdapter().getCount() > 0);
        people.performItemClick(null, 0, 0);
        Intent open = shadowOf(staffList).getNextStartedActivity();
        assertEquals(EvaluationListActivity.class.getName(), open.getComponent().getClassName());
        // The profile receives the staff id as a string extra.
        assertEquals("1", open.getStringExtra("staffId"));

        EvaluationListActivity profile = Robolectric.buildActivity(EvaluationListActivity.class, open).setup().get();
        TextView name = profile.findViewById(R.id.tv_name);
        // The staff detail arrives after setup; the name appearing is the sign it was applied.
        waitFor("staff detail", () -> "王阿姨".equals(name.getText().toString()));
        ViewPager pager = profile.findViewById(R.id.viewpager);
        // Each tab title joins the level label with its count: 3 in all = 2 good + 1 neutral + 0
        // bad.
        assertEquals("全部3", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("好评2", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("中评1", pager.getAdapter().getPageTitle(2).toString());
        assertEquals("差评0", pager.getAdapter().getPageTitle(3).toString());
        // Page 0 lists all three ratings, the neutral one first.
        assertEquals(Arrays.asList("neutral", "good", "good"), ratings(profile, 0));
        // Page 2 is selected before its rows are read, so that the pager has made it.
        pager.setCurrentItem(2);
        assertEquals(Arrays.asList("neutral"), ratings(profile, 2));

        View collect = profile.findViewById(R.id.title_right);
        // The collect button sits in the title's right slot.
        assertEquals(View.VISIBLE, collect.getVisibility());
        collect.performClick();
        // A log line starting with collect.staff.create and ending in " -> 0" is a create answered
        // with code 0; the second click must then send a delete, so the button toggles.
        waitFor("collected", () -> backend.log.stream().anyMatch(line -> line.startsWith("collect.staff.create") && line.endsWith(" -> 0")));
        collect.performClick();
        waitFor("uncollected", () -> backend.log.stream().anyMatch(line -> line.startsWith("collect.staff.delete") && line.endsWith(" -> 0")));
    }

    /**
     * J20: with two staff profiles open, each rating page refreshes its own staff member's ratings,
     * a scroll before the answer is safe, and a page tried at its end while offline pages on once
     * the network is back.
     */
    @Test
    public void ratingPagesKeepTheirStaffAndPageOnAfterOffline() {
        login("13800000020");
        // The second user's token goes in as "logintoken", so the orders and ratings are this
        // user's, not the logged-in one's.
        String other = backend.users.login(backend.users.create("13800000062"));
        // Results cycle by i % 3, so of the 63 orders i = 0, 3, 6 … are good, i = 1, 4 … neutral
        // and i = 2, 5 … bad.
        String[] results = {"good", "neutral", "bad"};
        for (int i = 0; i < 63; i++) { // 张师傅 (staff 3): 21 ratings of each level
            Map<String, String> form = new HashMap<>();
            form.put("logintoken", other);
            // Each order gets its own appointment day, today plus i + 1.
            form.put("data", "{\"goodsId\":3,\"staffId\":3,\"userName\":\"李四\",\"mobile\":\"13800000062\",\"address\":\"上海\","
                    + "\"appointTime\":\"" + LocalDate.now().plusDays(i + 1) + " 10:00\"}");
            int order = backend.call("order.create", form).getAsJsonObject("data").get("id").getAsInt();
            // advanceOrder moves the order to state 200 before it is rated, and each
            // rate.order.create must answer code 0.
            backend.shop.advanceOrder(order, 200);
            form.put("data", "{\"orderId\":" + order + ",\"result\":\"" + results[i % 3] + "\",\"content\":\"第" + i + "次\"}");
            assertEquals(0, backend.call("rate.order.create", form).get("code").getAsInt());
        }
        // Staff 3 is the first row in the staff choice for service 3, since openProfile opens the
        // first row.
        EvaluationListActivity profile = openProfile("3");
        ViewPager pager = profile.findViewById(R.id.viewpager);
        pager.setCurrentItem(3); // every page made
        ((ViewPager) openProfile("1").findViewById(R.id.viewpager)).setCurrentItem(3); // 王阿姨's profile over it, every page seen
        // The pages are all, good, neutral and bad; with 63 ratings page 0 holds 63 and each level
        // page 21, so every page has more than one page of 20.
        for (int position = 0; position < 4; position++) {
            pager.setCurrentItem(position);
            ratings(profile, position);
            // The page is looked up in this profile's own fragment manager, so it stays staff 3's
            // page although the other profile was built after it.
            Fragment page = profile.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
            ListView list = page.getView().findViewById(android.R.id.list);
            // A layout pass without moving gives the list laid-out rows before the refresh.
            layout(list, false);
            ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
            list.scrollListBy(800); // scrolled before the answer
            // The scroll above came before the answer; the refreshed page must still fill in.
            waitFor("refreshed page " + position, () -> list.getAdapter().getCount() > 0);
            // After the refresh the list holds exactly one page, 20 rows.
            assertEquals(20, list.getAdapter().getCount());
            // Moving to the last row offline tries the next page and only shows the network toast.
            setOnline(false);
            layout(list, true);
            assertEquals(profile.getString(R.string.msg_error_network), ShadowToast.getTextOfLatestToast());
            setOnline(true);
            // Online again, the same move to the bottom asks for the next page; more than 20 rows
            // means it came and was appended.
            layout(list, true);
            waitFor("next page of " + position, () -> list.getAdapter().getCount() > 20);
        }
    }

    /** Opens the profile of the first staff member the staff choice lists for the service. */
    private static EvaluationListActivity openProfile(String goodsId) {
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), DesignatedPersonnelActivity.class).putExtra("goodsId", goodsId);
        DesignatedPersonnelActivity staffList = Robolectric.buildActivity(DesignatedPersonnelActivity.class, choose).setup().get();
        ListView people = staffList.findViewById(R.id.personnel_list);
        waitFor("staff list", () -> people.getAdapter() != null && people.getAdapter().getCount() > 0);
        // Row 0 is opened, and the profile is built from the intent the click started.
        people.performItemClick(null, 0, 0);
        return Robolectric.buildActivity(EvaluationListActivity.class, shadowOf(staffList).getNextStartedActivity()).setup().get();
    }

    /** A layout pass of the list, as the next frame makes one; toBottom first moves to its last row. */
    private static void layout(ListView list, boolean toBottom) {
        if (toBottom) {
            // Selecting the last row brings it into view on the layout pass below, which is when
            // the list sees its end.
            list.setSelection(list.getAdapter().getCount() - 1);
        }
        list.requestLayout();
        // Measuring exactly 480 by 800 and laying out at those bounds gives the list a size, so it
        // places its rows and updates its visible positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** The results ("good", "neutral", "bad") of the rows the rating page at the position shows once loaded. */
    private static List<String> ratings(EvaluationListActivity profile, int position) {
        String tag = "android:switcher:" + R.id.viewpager + ":" + position;
        // A one-element array lets the waiting lambda hand the found list out, since a lambda
        // cannot assign a local variable.
        ListView[] list = new ListView[1];
        waitFor("ratings page " + position, () -> {
            Fragment page = profile.getSupportFragmentManager().findFragmentByTag(tag);
            // A page not yet made, or made without a view, counts as not ready rather than
            // failing.
            list[0] = page == null || page.getView() == null ? null : page.getView().findViewById(android.R.id.list);
            return list[0] != null && list[0].getAdapter().getCount() > 0;
        });
        List<String> results = new ArrayList<>();
        for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
            // Each row's item is an OrderRate, and its result field is collected.
            results.add(((OrderRate) list[0].getAdapter().getItem(i)).result);
        }
        return results;
    }
}
