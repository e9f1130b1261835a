package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalor.housekeeping.model.OrderRate;
import com.raltalor.housekeeping.ui.DesignatedPersonnelActivity;
import com.raltalor.housekeeping.ui.EvaluationListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StaffTest extends BackendTestBase {

    /** J20: from the staff choice, the staff profile with ratings by level, collected and uncollected. */
    @Test
    public void staffProfileShowsRatingsByLevelAndCollects() {
        login("13800000020");
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), DesignatedPersonnelActivity.class)
                .putExtra("goodsId", "1");
        DesignatedPersonnelActivity staffList = Robolectric.buildActivity(DesignatedPersonnelActivity.class, choose)
                .setup().get();
        ListView people = staffList.findViewById(R.id.personnel_list);
        waitFor("staff list", () -> people.getAdapter() != null && people.getAdapter().getCount() > 0);
        people.performItemClick(null, 0, 0);
        Intent open = shadowOf(staffList).getNextStartedActivity();
        assertEquals(EvaluationListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("staffId"));

        EvaluationListActivity profile = Robolectric.buildActivity(EvaluationListActivity.class, open).setup().get();
        TextView name = profile.findViewById(R.id.tv_name);
        waitFor("staff detail", () -> "王阿姨".equals(name.getText().toString()));
        ViewPager pager = profile.findViewById(R.id.viewpager);
        assertEquals("全部3", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("好评2", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("中评1", pager.getAdapter().getPageTitle(2).toString());
        assertEquals("差评0", pager.getAdapter().getPageTitle(3).toString());
        assertEquals(Arrays.asList("neutral", "good", "good"), ratings(profile, 0));
        pager.setCurrentItem(2);
        assertEquals(Arrays.asList("neutral"), ratings(profile, 2));

        View collect = profile.findViewById(R.id.title_right);
        assertEquals(View.VISIBLE, collect.getVisibility());
        collect.performClick();
        waitFor("collected", () -> backend.log.stream().anyMatch(line -> line.startsWith("collect.staff.create") && line.endsWith(" -> 0")));
        collect.performClick();
        waitFor("uncollected", () -> backend.log.stream().anyMatch(line -> line.startsWith("collect.staff.delete") && line.endsWith(" -> 0")));
    }

    /** The results ("good", "neutral", "bad") of the rows the rating page at the position shows once loaded. */
    private static List<String> ratings(EvaluationListActivity profile, int position) {
        String tag = "android:switcher:" + R.id.viewpager + ":" + position;
        ListView[] list = new ListView[1];
        waitFor("ratings page " + position, () -> {
            Fragment page = profile.getSupportFragmentManager().findFragmentByTag(tag);
            list[0] = page == null || page.getView() == null ? null : page.getView().findViewById(android.R.id.list);
            return list[0] != null && list[0].getAdapter().getCount() > 0;
        });
        List<String> results = new ArrayList<>();
        for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
            results.add(((OrderRate) list[0].getAdapter().getItem(i)).result);
        }
        return results;
    }
}
