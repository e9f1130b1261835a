/*
 * Drives a district car-wash order from start to finish against the test backend. A district is
 * chosen from a dialog, and the district's only staff member opens the time screen. Each screen
 * started for a result is built by open and answered by back, which share the intent through a
 * one-slot array. The order screen first refuses to pay with no car. It then takes a car, a
 * voucher and a note, and goes through the Alipay path, which answers unpaid and leads on to the
 * pay screen. Last, the order screen is destroyed and no receiver may be left for the WeChat pay
 * action.
 */
package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalor.housekeeping.model.SellerAppointHour;
import com.raltalor.housekeeping.ui.AppointTimeSelectActivity;
import com.raltalor.housekeeping.ui.CarListActivity;
import com.raltalor.housekeeping.ui.DistrictServiceActivity;
import com.raltalor.housekeeping.ui.InputBoxDialogActivity;
import com.raltalor.housekeeping.ui.OrderPayActivity;
import com.raltalor.housekeeping.ui.PlaceOrderActivity;
import com.raltalor.housekeeping.ui.VoucherListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job J14: car service by district: district, staff, time, car, voucher and notes, order, pay. */
public class CarServiceTest extends BackendTestBase {
    /**
     * The car and pay screens later print this account's car, so the car list and voucher list
     * below must come from its seed data.
     */
    private static final String SEEDED = "13800138000"; // seed.json: a white 大众 沪A12345

    /**
     * Reads a TextView's current text as a String. The id must belong to a TextView, or the cast
     * throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the screen the activity started for a result, as the system would. */
    private static <T extends Activity> T open(Activity from, Class<T> cls, Intent[] started) {
        // Takes the newest intent started for a result and asserts it targets cls. It then builds
        // the screen with setup, which takes it through create, start and resume. The intent goes
        // into started[0] because back must pass the same intent to the opener's result handler.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(cls.getName(), next.intent.getComponent().getClassName());
        started[0] = next.intent;
        return Robolectric.buildActivity(cls, next.intent).setup().get();
    }

    /** The screen has finished: its result goes back to the one that opened it. */
    private static void back(Activity from, Intent started, Activity screen) {
        // The screen must have called finish before its result code and data reach the opener
        // through receiveResult. A screen still open means its tap did not complete the step.
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Waits until the adapter holds exactly count rows, so that the tap never lands on a
     * half-loaded list. It then clicks row 0 with a view built by the adapter.
     */
    private static void pick(ListView list, int count) {
        waitFor("list of " + count, () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void districtStaffTimeCarVoucherNotesThenOrderAndAlipayUnpaid() {
        login(SEEDED);
        // The district screen is launched directly with a goods id extra, as its caller would
        // launch it.
        Intent host = new Intent(RuntimeEnvironment.getApplication(), DistrictServiceActivity.class).putExtra("goodsId", "6");
        DistrictServiceActivity district = Robolectric.buildActivity(DistrictServiceActivity.class, host).setup().get();
        district.findViewById(R.id.see_district).performClick();
        // Waits for a dialog that holds the district list. An earlier dialog without that list
        // view does not count.
        waitFor("district list", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list) != null);
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list), 3); // 静安寺商圈 first
        assertEquals("静安寺商圈", text(district, R.id.seaech_edi));
        GridView staff = district.findViewById(R.id.service_gridview);
        // The chosen district must have exactly one car-wash staff member, so position 0 is that
        // person.
        waitFor("car staff of the district", () -> staff.getAdapter().getCount() == 1);
        // A null view is enough for the grid's click listener. The tap starts the time screen for
        // a result.
        staff.performItemClick(null, 0, 0);

        // One holder is reused by every open and back pair below. Each open overwrites it with the
        // newest screen's intent.
        Intent[] started = new Intent[1];
        AppointTimeSelectActivity times = open(district, AppointTimeSelectActivity.class, started);
        GridView hours = times.findViewById(R.id.gv_times);
        waitFor("slots", () -> hours.getAdapter().getCount() > 0);
        times.findViewById(R.id.rb_2).performClick(); // tomorrow
        // Scans tomorrow's slots from index 0 for the first one with appointStatus 1. For example,
        // if slots 0 and 1 hold another status and slot 2 holds 1, free ends at 2.
        int free = 0;
        while (((SellerAppointHour) hours.getAdapter().getItem(free)).appointStatus != 1) {
            free++;
        }
        hours.performItemClick(null, free, 0);
        times.findViewById(R.id.button_ok).performClick();
        // Handing the time screen's result back lets the district screen go on to start the order
        // screen.
        back(district, started[0], times);
        Intent order = PayTest.next(district, PlaceOrderActivity.class);
        // The order intent must carry the id of the staff member tapped above.
        assertEquals(5, order.getIntExtra("staffId", 0));

        // The controller is kept so that the screen can later be driven through pause, stop and
        // destroy.
        ActivityController<PlaceOrderActivity> placing = Robolectric.buildActivity(PlaceOrderActivity.class, order).setup();
        PlaceOrderActivity place = placing.get();
        // The goods line fills in only once the staff member's goods have loaded from the backend.
        waitFor("goods of the staff", () -> text(place, R.id.goods_text).equals("上门洗车价格：￥40"));
        place.findViewById(R.id.play_money_text_layout).performClick(); // no car yet
        waitFor("idle", () -> true);
        // The pay tap must only toast the order error. The assertion below also checks that no
        // loading fragment stays open under the screen's class-name tag.
        assertEquals(place.getString(R.string.order_error), ShadowToast.getTextOfLatestToast());
        assertNull("no loading left open", place.getSupportFragmentManager().findFragmentByTag(PlaceOrderActivity.class.getName()));

        place.findViewById(R.id.personal_data).performClick();
        CarListActivity cars = open(place, CarListActivity.class, started);
        // The account has exactly one car, so the list must show one row before it is picked.
        pick((ListView) cars.findViewById(android.R.id.list), 1);
        back(place, started[0], cars);
        // The car line joins colour, brand and plate with dashes.
        assertEquals("白色-大众-沪A12345", text(place, R.id.car_tv));

        place.findViewById(R.id.voucher_pressed_layout).performClick();
        VoucherListActivity vouchers = open(place, VoucherListActivity.class, started);
        pick((ListView) vouchers.findViewById(android.R.id.list), 1); // the 10 yuan new-user voucher
        back(place, started[0], vouchers);
        // The 40 yuan wash minus the 10 yuan voucher gives 30.0.
        assertEquals("￥30.0", text(place, R.id.play_money_pay_text));

        place.findViewById(R.id.annotation_service_layout).performClick();
        InputBoxDialogActivity notes = open(place, InputBoxDialogActivity.class, started);
        ((EditText) notes.findViewById(R.id.input_box_et)).setText("车停在地下二层");
        notes.findViewById(R.id.input_box_ok).performClick();
        back(place, started[0], notes);

        // With car, voucher and note set, the same pay button now opens the payment-method dialog
        // instead of the error toast.
        place.findViewById(R.id.play_money_text_layout).performClick();
        waitFor("pay dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.go_pay_bt) != null);
        Dialog ways = ShadowDialog.getLatestDialog();
        ways.findViewById(R.id.go_pay_bt).performClick(); // WeChat not chosen: Alipay
        Intent unpaid = PayTest.next(place, OrderPayActivity.class); // Alipay answers unpaid
        // The unpaid answer shows this toast and still starts the pay screen.
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

        // The pay screen loads the order itself, so the car line is awaited before the note and
        // coupon are read.
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, unpaid).setup().get();
        waitFor("the car order", () -> text(pay, R.id.car_detail).contains("白色-大众-沪A12345"));
        assertTrue(text(pay, R.id.order_comment).contains("车停在地下二层"));
        assertEquals("新人10元券", text(pay, R.id.order_coupon));
        placing.pause().stop().destroy(); // the order screen's WeChat receiver goes with it
        // An empty list shows that destroying the order screen unregistered its receiver for the
        // WeChat pay action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("com.raltalor.housekeeping.WXPAY_RECEIVED")).isEmpty());
    }
}
