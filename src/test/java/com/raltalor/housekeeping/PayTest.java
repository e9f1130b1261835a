/*
 * Walks orders through checking, creation and payment against the test backend. check builds the
 * order-check screen from an OrderCheckInfo as a service screen would, submit taps OK and reads
 * the new order id from the pay screen's intent, and payMoney opens the order's detail and its pay
 * button to reach the balance payment screen. next polls a screen's started activities until one
 * of the wanted class turns up, dropping the others. The first test covers form checks, a voucher,
 * a cancelled online payment, a balance too small and cancelling; the second covers balance
 * payment, the message centre and refusals when the request fails or the balance was spent.
 */
package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalor.housekeeping.model.OrderCheckInfo;
import com.raltalor.housekeeping.model.PointInfo;
import com.raltalor.housekeeping.model.SellerStaffInfo;
import com.raltalor.housekeeping.ui.InformCenterActivity;
import com.raltalor.housekeeping.ui.OrderCheckActivity;
import com.raltalor.housekeeping.ui.OrderDetailActivity;
import com.raltalor.housekeeping.ui.OrderPayActivity;
import com.raltalor.housekeeping.ui.PayMoneyActivity;
import com.raltedex.house.xiuge.wxapi.WXPayEntryActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job J15: check an order (voucher, money), create it, pay from the balance or online, or cancel. */
public class PayTest extends BackendTestBase {
    /**
     * The starting balance covers the 70 order but, once that is paid, no longer the 480 one.
     */
    private static final String SEEDED = "13800138000"; // seed.json: balance 500

    private static String text(int resId) {
        // Expected texts are resolved from the app's string resources, so the asserts follow the
        // resources rather than literals.
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    private static void toast(String text) {
        // Polls the latest toast because these texts come from replies that arrive after the click
        // returns.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen of that class the activity starts next (screens it started before are passed over). */
    static Intent next(Activity from, Class<?> cls) {
        // A one-element array lets the lambda keep the match, since a lambda cannot assign a local
        // variable.
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName(), () -> {
            // Each poll drains the started-activity queue: an intent of another class sets
            // found[0] back to null and is dropped, and the loop stops at the first match or an
            // empty queue, leaving waitFor to try again later.
            for (Intent intent; found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = cls.getName().equals(intent.getComponent().getClassName()) ? intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The check screen as a service screen opens it: goods, staff, hours, time and address chosen. */
    private static OrderCheckActivity check(int goodsId, String name, String price, int staffId, int hours, int inDays, int hour) {
        OrderCheckInfo info = new OrderCheckInfo();
        info.goodsId = goodsId;
        info.goodName = name;
        info.goodDetail = name;
        info.goodImage = "http://img.o2o.example/goods/" + goodsId + ".jpg";
        info.price = price;
        info.sellerId = 1;
        info.duration = hours;
        // The time is set relative to today, for example inDays 1 and hour 10 gives tomorrow at
        // 10:00 as yyyy-MM-dd HH:mm, so it stays in the future whenever the test runs.
        info.serviceTime = LocalDate.now().plusDays(inDays).atTime(hour, 0).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        info.serviceAddress = new PointInfo(31.2304, 121.4737);
        info.serviceAddress.address = "上海市静安区南京西路100号";
        info.staffInfo = new SellerStaffInfo();
        info.staffInfo.id = staffId;
        info.staffInfo.name = "服务人员";
        // The whole info object travels as the data extra of the intent the activity is built
        // from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCheckActivity.class).putExtra("data", info);
        return Robolectric.buildActivity(OrderCheckActivity.class, intent).setup().get();
    }

    /** Submits the check screen; the order is created and the pay screen opened with its id. */
    private static int submit(OrderCheckActivity check) {
        check.findViewById(R.id.order_check_ok).performClick();
        Intent pay = next(check, OrderPayActivity.class);
        // Submitting both starts the pay screen and finishes the check screen; the order id comes
        // from the id extra, 0 if it is absent.
        assertTrue(check.isFinishing());
        return pay.getIntExtra("id", 0);
    }

    /** The order's detail (as the pay screens open it), then its pay button. */
    private static PayMoneyActivity payMoney(int orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", orderId);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        TextView pay = detail.findViewById(R.id.order_btn_2);
        // The detail loads from the backend, so the test waits until the second button is visible
        // and reads go_pay before tapping it.
        waitFor("pay button", () -> pay.getVisibility() == View.VISIBLE && text(R.string.go_pay).equals(pay.getText().toString()));
        pay.performClick();
        PayMoneyActivity screen = Robolectric.buildActivity(PayMoneyActivity.class, next(detail, PayMoneyActivity.class)).setup().get();
        // Selects the balance as the way to pay; callers then tap go_pay_bt on the returned
        // screen.
        screen.findViewById(R.id.order_pay_type_balance_check).performClick();
        return screen;
    }

    @Test
    public void checkWithVoucherThenOnlineUnpaidBalanceShortAndCancel() {
        StartTest.startApp(true); // app.init's payments decide the ways offered
        login("13900000071"); // a new user: balance 0, the new-user vouchers
        OrderCheckActivity check = check(1, "日常保洁", "35", 1, 2, 1, 10);
        EditText name = check.findViewById(R.id.order_check_name);
        EditText mobile = check.findViewById(R.id.order_check_mobile);
        assertEquals("13900000071", mobile.getText().toString());
        // A name of one space must be refused, so blanks count as empty; after that a seven-digit
        // mobile must fail the mobile check.
        name.setText(" ");
        check.findViewById(R.id.order_check_ok).performClick();
        assertEquals(text(R.string.msg_error_name_can_not_empty), ShadowToast.getTextOfLatestToast());
        name.setText("王先生");
        mobile.setText("1390000");
        check.findViewById(R.id.order_check_ok).performClick();
        assertEquals(text(R.string.label_legal_mobile), ShadowToast.getTextOfLatestToast());
        mobile.setText("13900000071");

        check.findViewById(R.id.order_check_coupon_container).performClick();
        Dialog coupons = ShadowDialog.getLatestDialog();
        ListView list = coupons.findViewById(android.R.id.list);
        waitFor("usable vouchers", () -> list.getAdapter().getCount() == 1); // the expired new-user voucher is not offered
        // Clicking with the adapter's first view picks the one voucher offered.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TextView amount = check.findViewById(R.id.order_check_amount);
        // endsWith lets the amount view carry a label or currency sign in front of the figure.
        waitFor("money with the voucher", () -> amount.getText().toString().endsWith("60.00")); // 2 h x 35 - 10
        int orderId = submit(check);

        OrderPayActivity pay;
        synchronized (backend.shop) { // the server answers the detail once this tap is done
            pay = Robolectric.buildActivity(OrderPayActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("id", orderId)).setup().get();
            pay.findViewById(R.id.order_cancel).performClick(); // nothing to cancel yet
        }
        TextView sn = pay.findViewById(R.id.order_sn);
        // A non-empty order number shows the detail reply has been applied before the pay button
        // is tapped.
        waitFor("order detail", () -> sn.getText().length() > 0);
        pay.findViewById(R.id.order_pay).performClick();
        Dialog ways = ShadowAlertDialog.getLatestDialog();
        assertEquals(View.VISIBLE, ways.findViewById(R.id.order_pay_type_alipay).getVisibility()); // both configured ways
        assertEquals(View.VISIBLE, ways.findViewById(R.id.order_pay_type_weichat).getVisibility());
        // Chooses WeChat and confirms; the app must then start WXPayEntryActivity, built here from
        // the intent it received.
        ways.findViewById(R.id.order_pay_type_weichat_check).performClick();
        ways.findViewById(R.id.go_pay_bt).performClick();
        Intent weChat = next(pay, WXPayEntryActivity.class);
        // Building the entry screen from that intent must end in the pay-cancel toast while the
        // pay screen stays open for another try.
        Robolectric.buildActivity(WXPayEntryActivity.class, weChat).setup();
        toast(text(R.string.msg_error_pay_cancel));
        assertFalse(pay.isFinishing());

        // The same unpaid order is then paid from the new user's balance of 0, which is turned
        // down with the backend's own message.
        PayMoneyActivity balance = payMoney(orderId);
        balance.findViewById(R.id.go_pay_bt).performClick();
        assertEquals("对不起，您的余额不足，请选择其他支付方式。", ShadowToast.getTextOfLatestToast());
        assertFalse(balance.isFinishing());

        // Cancelling from the first pay screen now succeeds because the order has loaded, and the
        // screen finishes.
        pay.findViewById(R.id.order_cancel).performClick();
        toast(text(R.string.msg_success_order_cancel));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void balancePaysAndBackendRefusesWhenSpentMeanwhile() {
        login(SEEDED);
        int small = submit(check(1, "日常保洁", "35", 1, 2, 1, 10)); // 2 h x 35 = 70
        int large = submit(check(4, "油烟机清洗", "120", 3, 8, 2, 8)); // 4 visits x 120 = 480
        PayMoneyActivity payLarge = payMoney(large); // opened while the balance is 500

        // Paying the small order first drops the balance to 430 while payLarge, opened at 500,
        // still offers the balance.
        PayMoneyActivity paySmall = payMoney(small);
        paySmall.findViewById(R.id.go_pay_bt).performClick();
        // A successful balance payment opens the paid order's detail and leaves 500 - 70 = 430 on
        // the account.
        Intent detail = next(paySmall, OrderDetailActivity.class);
        assertEquals(small, detail.getIntExtra("id", 0));
        assertEquals(text(R.string.msg_success_pay), ShadowToast.getTextOfLatestToast());
        assertEquals(430, backend.users.byMobile(SEEDED).balance, 0.001);
        // The payment also leaves a message, and the newest item of the message centre must lead
        // back to the same order.
        InformCenterActivity inform = Robolectric.buildActivity(InformCenterActivity.class).setup().get();
        ListView messages = inform.findViewById(android.R.id.list);
        waitFor("messages", () -> messages.getCount() > 0);
        shadowOf(messages).performItemClick(0); // 订单支付成功, the newest, opens the order
        assertEquals(small, next(inform, OrderDetailActivity.class).getIntExtra("id", 0));

        System.setProperty("http.proxyPort", "1"); // the pay request cannot reach the server
        // With the request unable to reach the server the screen must show a failure toast and
        // close its loading fragment, tagged with OrderPayActivity's class name.
        payLarge.findViewById(R.id.go_pay_bt).performClick();
        toast("支付失败");
        assertNull("no loading left open", payLarge.getSupportFragmentManager().findFragmentByTag(OrderPayActivity.class.getName()));
        // Restoring the proxy port to the backend's port lets the retry arrive, where it is
        // refused because 430 is less than 480; the balance stays 430 and the screen stays open.
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        payLarge.findViewById(R.id.go_pay_bt).performClick();
        toast(text(R.string.msg_error_order_pay));
        assertEquals(430, backend.users.byMobile(SEEDED).balance, 0.001);
        assertFalse(payLarge.isFinishing());
    }
}
