/*
 * Walks a laundry purchase from the home screen to the pay screen against the test backend. Along
 * the way it checks the cart total, the free-delivery shortfall and the return days as items are
 * added and removed. open records each screen's intent in openedWith, and close removes that entry
 * and passes the screen's result back to its opener, so each open pairs with exactly one close.
 * Pick-up and return rows are set through pickDateTime, which fills the dialog's pickers and
 * confirms.
 */
package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raltalor.housekeeping.model.OrderInfo;
import com.raltalor.housekeeping.ui.AddressListActivity;
import com.raltalor.housekeeping.ui.ClassificationListActivity;
import com.raltalor.housekeeping.ui.MainActivity;
import com.raltalor.housekeeping.ui.PayMoneyActivity;
import com.raltalor.housekeeping.ui.RemarksActivity;
import com.raltalor.housekeeping.ui.ShoppingMessageActivity;
import com.raltalor.housekeeping.ui.VoucherActivity;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GoodsTest extends BackendTestBase {

    /**
     * J13: laundry from the home tile: items from two categories into the cart (the total against
     * free delivery, the return days of what is in it), one taken out in the cart, then the order with address, remark, voucher,
     * pick-up and return times, handed to the pay screen. The order screen stops while the
     * address is missing or the return comes before the washing is done.
     */
    @Test
    public void buyLaundryFromHomeUpToPayment() {
        MainActivity main = StartTest.startApp(true);
        login("13800000070");
        // An address is created directly through the backend API with the login token, so the
        // address list later has exactly one row.
        Map<String, String> form = new HashMap<>();
        form.put("logintoken", PreferenceUtils.getValue(RuntimeEnvironment.getApplication(), "logintoken", ""));
        form.put("data", "{\"address\":\"上海市黄浦区人民大道201号\",\"mapPoint\":\"31.2317,121.4726\"}");
        // Code 0 is the answer the test expects when the address is created.
        assertEquals(0, backend.call("user.address.create", form).get("code").getAsInt());
        ListView home = main.findViewById(android.R.id.list);
        waitFor("home categories", () -> home.getAdapter() != null && home.getAdapter().getCount() > 1);
        // Row 0 of the home list holds the tile that opens the laundry screen.
        home.getAdapter().getView(0, null, home).findViewById(R.id.main_category2_container).performClick();
        Intent toWash = shadowOf(main).getNextStartedActivity();
        ClassificationListActivity wash;
        synchronized (backend.shop) { // the server answers the detail once this tap is done
            wash = Robolectric.buildActivity(ClassificationListActivity.class, toWash).setup().get();
            wash.findViewById(R.id.chick_order).performClick(); // nothing to order yet
        }
        // With the cart still empty, the order button starts nothing.
        assertNull(shadowOf(wash).peekNextStartedActivity());

        ListView goods = wash.findViewById(R.id.goods_list);
        // The first category lists three items.
        waitFor("wash items", () -> goods.getAdapter() != null && goods.getAdapter().getCount() == 3);
        assertEquals("衣物洗护", text(wash, R.id.title));
        View down = goods.getAdapter().getView(2, null, goods); // 羽绒服, back in 5 days: put in and taken out
        down.findViewById(R.id.goods_number_add).performClick();
        down.findViewById(R.id.goods_number_delete).performClick();
        View shirt = goods.getAdapter().getView(0, null, goods); // 衬衫 8
        shirt.findViewById(R.id.goods_number_add).performClick();
        shirt.findViewById(R.id.goods_number_add).performClick();
        // Only shirts are in the cart, so the return time shows the shirts' 2 days.
        assertEquals("选好了（2天送回）", text(wash, R.id.chick_order));
        // Two shirts at 8 plus the coat at 30 make 46.0. Being 4.0 short of free delivery puts the
        // threshold at 50.
        goods.getAdapter().getView(2, null, goods).findViewById(R.id.goods_number_add).performClick(); // 羽绒服 30
        assertEquals("总价￥46.0", text(wash, R.id.allprice));
        assertEquals("还差4.0元免费配送", text(wash, R.id.allprice_other));
        ListView classes = wash.findViewById(R.id.class_list);
        classes.performItemClick(null, 1, 1); // 裤装
        assertEquals("裤装", text(wash, R.id.clas_list_name));
        // Jeans at 12 bring the total to 58.0. Past the threshold, the shortfall shows 0, not a
        // negative number.
        goods.getAdapter().getView(1, null, goods).findViewById(R.id.goods_number_add).performClick(); // 牛仔裤 12
        assertEquals("总价￥58.0", text(wash, R.id.allprice));
        assertEquals("还差0元免费配送", text(wash, R.id.allprice_other));
        // The first category's badge counts pieces, not kinds: two shirts and one coat make 3.
        assertEquals("3", ((TextView) classes.getAdapter().getView(0, null, classes).findViewById(R.id.class_count)).getText().toString());

        wash.findViewById(R.id.shopping_cart_layout).performClick();
        ListView cart = wash.findViewById(R.id.shopping_goods_list);
        assertEquals(View.VISIBLE, wash.findViewById(R.id.pop_layout).getVisibility());
        assertEquals(3, cart.getAdapter().getCount());
        // Taking one shirt off leaves 58 - 8 = 50.0 for three pieces. The return time now follows
        // the coat's longer 5 days.
        cart.getAdapter().getView(0, null, cart).findViewById(R.id.goods_number_delete).performClick(); // one shirt less
        assertEquals("总价￥50.0", text(wash, R.id.allprice));
        assertEquals("3", text(wash, R.id.round_text));
        assertEquals("选好了（5天送回）", text(wash, R.id.chick_order));

        wash.findViewById(R.id.chick_order).performClick();
        ShoppingMessageActivity order = open(wash, ShoppingMessageActivity.class);
        // The order screen shows the same total.
        assertEquals("总价￥50.0", text(order, R.id.allprice));
        order.findViewById(R.id.chick_order).performClick();
        // With no address chosen, ordering stops with this toast.
        assertEquals(order.getString(R.string.not_address), ShadowToast.getTextOfLatestToast());

        order.findViewById(R.id.service_address_layout).performClick();
        AddressListActivity addresses = open(order, AddressListActivity.class);
        ListView addressList = addresses.findViewById(android.R.id.list);
        // Only the address created through the API is listed.
        waitFor("addresses", () -> addressList.getAdapter().getCount() == 1);
        addressList.performItemClick(null, 0, 0);
        close(addresses, order);

        order.findViewById(R.id.remarks_layout).performClick();
        RemarksActivity remark = open(order, RemarksActivity.class);
        // The preset remark button fills in the text that later arrives as buyRemark.
        remark.findViewById(R.id.play_mobile).performClick();
        remark.findViewById(R.id.text_ok).performClick();
        close(remark, order);

        order.findViewById(R.id.my_coupon_layout).performClick();
        VoucherActivity vouchers = open(order, VoucherActivity.class);
        ListView voucherList = vouchers.findViewById(android.R.id.list);
        waitFor("vouchers", () -> voucherList.getAdapter().getCount() == 1);
        voucherList.performItemClick(null, 0, 0);
        close(vouchers, order);

        // Pick-up is tomorrow at 10:00. With no return time set, ordering stops on the return-time
        // check.
        Calendar pickUp = Calendar.getInstance();
        pickUp.add(Calendar.DAY_OF_MONTH, 1);
        pickDateTime(order, R.id.collection_time_layout, pickUp, 10);
        assertEquals(String.format("%tF 10:00", pickUp), text(order, R.id.collection_time));
        order.findViewById(R.id.chick_order).performClick();
        assertEquals(order.getString(R.string.order_return_time), ShadowToast.getTextOfLatestToast());

        Calendar back = (Calendar) pickUp.clone();
        // The return is six days after pick-up, beyond the coat's 5 days.
        back.add(Calendar.DAY_OF_MONTH, 6);
        pickDateTime(order, R.id.return_time_layout, back, 18);
        order.findViewById(R.id.chick_order).performClick();
        // Ordering waits on the backend, so the test polls until the newest started intent targets
        // the pay screen.
        waitFor("pay screen", () -> shadowOf(order).peekNextStartedActivity() != null // the voucher screen's intent stays listed
                && PayMoneyActivity.class.getName().equals(shadowOf(order).peekNextStartedActivity().getComponent().getClassName()));
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(PayMoneyActivity.class.getName(), pay.getComponent().getClassName());
        OrderInfo info = pay.getParcelableExtra("data");
        assertEquals(50, info.totalFee, 0.001);
        // The voucher takes 10 off the 50 total.
        assertEquals(40, info.payFee, 0.001);
        // One service line for each kind in the cart: shirt, coat and jeans.
        assertEquals(3, info.orderServiceExpand.size());
        assertEquals("取件前请电话联系", info.buyRemark);
        assertEquals("赵师傅", info.staff.name);
        // Closing the order screen hands its result to the laundry screen, which must then finish
        // too.
        close(order, wash);
        assertTrue(wash.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private final Map<Activity, Intent> openedWith = new HashMap<>();

    private <T extends Activity> T open(Activity from, Class<T> cls) {
        // Unlike getNextStartedActivity, getNextStartedActivityForResult sees only intents started
        // for a result, which are the ones close can answer.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        openedWith.put(screen, intent);
        return screen;
    }

    private void close(Activity screen, Activity from) {
        assertTrue(screen.getClass().getSimpleName() + " finished", screen.isFinishing());
        // remove both fetches the intent and drops the entry, so a screen closed twice would hand
        // a null intent to receiveResult.
        shadowOf(from).receiveResult(openedWith.remove(screen), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Opens the date-and-time dialog of the row and picks the day at the whole hour. */
    private static void pickDateTime(Activity screen, int rowId, Calendar day, int hour) {
        screen.findViewById(rowId).performClick();
        // Takes the newest dialog as the one the row opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_pick_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePicker time = dialog.findViewById(R.id.time_pick_picker);
        time.setHour(hour);
        time.setMinute(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper after OK lets the screen apply the chosen time before its text
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
