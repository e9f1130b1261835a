/*
 * Checks the voucher screens against the test backend and holds two helpers that the other test
 * classes use. list() waits until a fragment's list, found by tag either inside
 * VoucherListContainerFragment's child manager or in the activity's own manager, shows an exact
 * row count; scrollToBottom moves a list to its last row in two steps. The tests cover the
 * personal centre's usable and expired tabs with a code exchange, the exchange refusals, picking a
 * voucher or none for a cleaning order, buying an activity pack by Alipay and picking from it, and
 * paging on after an offline bottom.
 */
package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.raltalor.housekeeping.model.UserPromotion;
import com.raltalor.housekeeping.ui.ActivityListActivity;
import com.raltalor.housekeeping.ui.CleanHomeActivity;
import com.raltalor.housekeeping.ui.MainActivity;
import com.raltalor.housekeeping.ui.VoucherActivity;
import com.raltalor.housekeeping.ui.VoucherListActivity;
import com.raltalor.housekeeping.ui.VoucherListContainerFragment;
import com.raltalor.housekeeping.ui.VoucherListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class VoucherTest extends BackendTestBase {

    /** J22 list mode: from the personal centre, usable and expired vouchers; a code exchanged joins the usable ones. */
    @Test
    public void personalCentreListsVouchersAndExchangesACode() {
        login("13800000022");
        MainActivity main = StartTest.startApp(true);
        // Tab index 3 is the personal centre; its view appears only once the tab's fragment is
        // made, hence the wait.
        main.mTabHost.getTabWidget().getChildAt(3).performClick();
        waitFor("personal centre", () -> main.findViewById(R.id.personal_voucher_ll) != null);
        main.findViewById(R.id.personal_voucher_ll).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VoucherActivity.class.getName(), open.getComponent().getClassName());

        // The controller is kept for the recreate at the end.
        ActivityController<VoucherActivity> controller = Robolectric.buildActivity(VoucherActivity.class, open).setup();
        VoucherActivity vouchers = controller.get();
        // Pager page tags take the form "android:switcher:<pager id>:<position>": position 0 is
        // usable and 1 expired, each with one voucher for this user.
        ListView usable = list(vouchers, "android:switcher:" + R.id.id_pager + ":0", 1);
        assertEquals("新人10元券", ((UserPromotion) usable.getItemAtPosition(0)).promotion.name);
        ListView expired = list(vouchers, "android:switcher:" + R.id.id_pager + ":1", 1);
        assertEquals("体验15元券", ((UserPromotion) expired.getItemAtPosition(0)).promotion.name);

        ((EditText) vouchers.findViewById(R.id.voucher_et)).setText("HOME2024");
        // The backend answers the exchange, so the usable list is awaited at two rows: the voucher
        // it had plus the exchanged one.
        vouchers.findViewById(R.id.voucher_recharge).performClick();
        waitFor("exchanged voucher listed", () -> usable.getCount() == 2);
        assertEquals(vouchers.getString(R.string.msg_success_voucher), ShadowToast.getTextOfLatestToast());

        // the screen recreated (e.g. turned) shows its tabs' lists again
        assertTrue(list(controller.recreate().get(), "android:switcher:" + R.id.id_pager + ":0", 2).isShown());
    }

    /** Exchange refusals: a code not 8 long never reaches the backend; an unknown or used code is refused. */
    @Test
    public void exchangeRefusesShortUnknownAndUsedCodes() {
        login("13800000023");
        // isVoucherList set to true opens the screen in list mode directly, without the personal
        // centre.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VoucherActivity.class).putExtra("isVoucherList", true);
        VoucherActivity vouchers = Robolectric.buildActivity(VoucherActivity.class, open).setup().get();
        EditText code = vouchers.findViewById(R.id.voucher_et);

        // A 4-character code is refused on the device; the check at the end shows it never reached
        // the backend log.
        code.setText("HOME");
        vouchers.findViewById(R.id.voucher_recharge).performClick();
        assertEquals(vouchers.getString(R.string.msg_error_voucher_len), ShadowToast.getTextOfLatestToast());

        // WELCOME8 is accepted once, then the same code is refused as used.
        exchange(vouchers, "NOSUCH99", "兑换码不存在");
        exchange(vouchers, "WELCOME8", vouchers.getString(R.string.msg_success_voucher));
        exchange(vouchers, "WELCOME8", "兑换码已被使用");
        // No logged request carries the short code in quotes.
        assertTrue(backend.log.stream().noneMatch(line -> line.contains("\"HOME\"")));
    }

    /** J22 choose mode: booking a service, the voucher screen picks one for the order, or none. */
    @Test
    public void orderChoosesAVoucherOrNone() {
        login("13800000024");
        // goodsId 1 with status "clean" opens the booking form, whose coupon line starts the
        // voucher screen for a result.
        Intent book = new Intent(RuntimeEnvironment.getApplication(), CleanHomeActivity.class)
                .putExtra("title", "日常保洁").putExtra("goodsId", "1").putExtra("status", "clean");
        CleanHomeActivity clean = Robolectric.buildActivity(CleanHomeActivity.class, book).setup().get();
        TextView coupon = clean.findViewById(R.id.my_coupon);

        clean.findViewById(R.id.my_coupon_layout).performClick();
        Intent choose = shadowOf(clean).getNextStartedActivityForResult().intent;
        VoucherActivity picker = Robolectric.buildActivity(VoucherActivity.class, choose).setup().get();
        // In choose mode the list fragment is tagged with its class name, not with a pager
        // position.
        ListView usable = list(picker, VoucherListFragment.class.getName(), 1);
        usable.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // The picker's result goes back to the booking form, which shows the picked voucher's
        // value as "10元".
        shadowOf(clean).receiveResult(choose, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("10元", coupon.getText().toString());

        clean.findViewById(R.id.my_coupon_layout).performClick();
        choose = shadowOf(clean).getNextStartedActivityForResult().intent;
        picker = Robolectric.buildActivity(VoucherActivity.class, choose).setup().get();
        // "Not use" finishes with no result intent, and the form given RESULT_OK with no data
        // clears the coupon text to empty.
        picker.findViewById(R.id.voucher_not_use).performClick();
        assertNull(shadowOf(picker).getResultIntent());
        shadowOf(clean).receiveResult(choose, Activity.RESULT_OK, null);
        assertEquals("", coupon.getText().toString());
    }

    /** J24: from the order's voucher list, buy an activity's voucher pack online; once paid its vouchers can be picked. */
    @Test
    public void voucherListBuysAnActivityPackThenPicksFromIt() {
        login("13800000026");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VoucherListActivity.class);
        ActivityController<VoucherListActivity> controller = Robolectric.buildActivity(VoucherListActivity.class, open).setup();
        VoucherListActivity vouchers = controller.get();
        // One usable voucher before buying.
        list(vouchers, VoucherListFragment.class.getName(), 1);
        vouchers.findViewById(R.id.voucher_buy).performClick();
        Intent buy = shadowOf(vouchers).getNextStartedActivity();
        assertEquals(ActivityListActivity.class.getName(), buy.getComponent().getClassName());

        ActivityListActivity activities = Robolectric.buildActivity(ActivityListActivity.class, buy).setup().get();
        ListView packs = activities.findViewById(android.R.id.list);
        // The activity list shows two packs.
        waitFor("activities", () -> packs.getCount() == 2);
        activities.findViewById(R.id.activity_buy).performClick();
        // Buying with no pack chosen is refused on the device.
        assertEquals(activities.getString(R.string.msg_error_select), ShadowToast.getTextOfLatestToast());
        packs.performItemClick(null, 0, 0);
        activities.findViewById(R.id.activity_buy).performClick();
        // The Alipay answer is set before the pay dialog's button is clicked, so it is the one
        // PayTask gives.
        PayTask.setTestAnswer("resultStatus={9000};result={};memo={}");
        ShadowDialog.getLatestDialog().findViewById(R.id.go_pay_bt).performClick();
        waitFor("paid", () -> activities.getString(R.string.msg_success_pay).equals(ShadowToast.getTextOfLatestToast()));
        // The test then sends the payment notice for the latest pay serial to the backend and
        // needs it accepted before counting vouchers.
        assertTrue(backend.shop.payNotify(backend.shop.latestPaySn()));

        // Pausing and resuming the voucher list makes it load again: 5 usable vouchers now, the 1
        // from before plus 4 from the pack.
        controller.pause().resume();
        ListView usable = list(vouchers, VoucherListFragment.class.getName(), 5);
        // Row 4, the last, is picked; the screen finishes with that voucher as the "data" extra.
        usable.performItemClick(null, 4, 4);
        assertTrue(vouchers.isFinishing());
        UserPromotion picked = shadowOf(vouchers).getResultIntent().getParcelableExtra("data");
        assertEquals("洗车5元券", picked.promotion.name);
    }

    /** Full pages of usable and expired vouchers: the bottom reached offline only says so; back online each list asks its next page. */
    @Test
    public void fullPagesAskTheNextPageAfterTheBottomWasReachedOffline() {
        login("13800000028");
        // The vouchers are given to this user's id, looked up by mobile.
        int userId = backend.users.byMobile("13800000028").id;
        backend.shop.giveVouchers(userId, 1, 19); // 20 usable with the new-user one
        backend.shop.giveVouchers(userId, 4, 19); // 20 expired
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VoucherActivity.class).putExtra("isVoucherList", true);
        VoucherActivity vouchers = Robolectric.buildActivity(VoucherActivity.class, open).setup().get();
        // Each list holds 20 rows, one full page.
        ListView usable = list(vouchers, "android:switcher:" + R.id.id_pager + ":0", 20);
        ListView expired = list(vouchers, "android:switcher:" + R.id.id_pager + ":1", 20);
        // Both bottoms are reached offline, which only gives the network toast.
        setOnline(false);
        scrollToBottom(usable);
        scrollToBottom(expired);
        setOnline(true);
        assertEquals(vouchers.getString(R.string.msg_error_network), ShadowToast.getTextOfLatestToast());
        scrollToBottom(usable);
        scrollToBottom(expired);
        // Exactly two page-2 requests, one per list: each asked its own next page once back
        // online, and the offline swipes reached no backend.
        waitFor("both second pages", () -> backend.log.stream()
                .filter(line -> line.startsWith("user.promotion.lists") && line.contains("\"page\":\"2\"")).count() == 2);
    }

    private void exchange(VoucherActivity vouchers, String code, String toast) {
        // The toast count taken before the click lets the wait tell a new toast from an earlier
        // one with the same text.
        int toasts = ShadowToast.shownToastCount();
        ((EditText) vouchers.findViewById(R.id.voucher_et)).setText(code);
        vouchers.findViewById(R.id.voucher_recharge).performClick();
        waitFor("exchange of " + code, () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Scrolls the list to its top, then down to its last row, as a user's swipe to the bottom does. */
    static void scrollToBottom(ListView list) {
        // Starting from the top makes the move to the last row a real change, even if the list was
        // already at its bottom.
        list.setSelection(0);
        // advance(50) after each move lets work the list posted run before the next step.
        advance(50);
        list.setSelection(list.getCount() - 1);
        advance(50);
        // The last row must be in view, or the bottom was not reached.
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
    }

    /** The list of the fragment with the tag, once it shows the rows. */
    static ListView list(FragmentActivity activity, String tag, int rows) {
        // A one-element array lets the waiting lambda hand the found list out, since a lambda
        // cannot assign a local variable.
        ListView[] list = new ListView[1];
        waitFor(tag + " rows", () -> {
            Fragment tabs = activity.getSupportFragmentManager().findFragmentByTag(VoucherListContainerFragment.class.getName());
            // Tabbed voucher screens keep their pages in VoucherListContainerFragment's child
            // manager; without that fragment the tag is looked up in the activity's own manager,
            // as for RechargeListFragment or VoucherListFragment.
            Fragment fragment = (tabs != null ? tabs.getChildFragmentManager() : activity.getSupportFragmentManager()).findFragmentByTag(tag);
            list[0] = fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(android.R.id.list);
            // The count must match exactly, so a list with fewer rows, or more than expected,
            // keeps the wait going.
            return list[0] != null && list[0].getCount() == rows;
        });
        return list[0];
    }
}
