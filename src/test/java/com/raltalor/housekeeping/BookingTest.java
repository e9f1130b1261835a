package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raltalor.housekeeping.model.Goods;
import com.raltalor.housekeeping.model.OrderInfo;
import com.raltalor.housekeeping.model.SellerAppointHour;
import com.raltalor.housekeeping.model.SellerStaffInfo;
import com.raltalor.housekeeping.service.O2OService;
import com.raltalor.housekeeping.ui.AddressListActivity;
import com.raltalor.housekeeping.ui.AppointTimeSelectActivity;
import com.raltalor.housekeeping.ui.CityListActivity;
import com.raltalor.housekeeping.ui.ClassificationListActivity;
import com.raltalor.housekeeping.ui.CleanHomeActivity;
import com.raltalor.housekeeping.ui.CollectionPersonnelActivity;
import com.raltalor.housekeeping.ui.ConsumablesActivity;
import com.raltalor.housekeeping.ui.ContactInformationActivity;
import com.raltalor.housekeeping.ui.DesignatedPersonnelActivity;
import com.raltalor.housekeeping.ui.LoginQuikActivity;
import com.raltalor.housekeeping.ui.MainActivity;
import com.raltalor.housekeeping.ui.MoreItemActivity;
import com.raltalor.housekeeping.ui.PayMoneyActivity;
import com.raltalor.housekeeping.ui.RemarksActivity;
import com.raltalor.housekeeping.ui.TimeSelectDialog;
import com.raltalor.housekeeping.ui.VoucherActivity;
import com.raltalor.housekeeping.ui.WebViewActivity;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BookingTest extends BackendTestBase {
    private static final String MOBILE = "13800000060";
    private final Map<Activity, Object[]> openedFrom = new HashMap<>();

    /** J3: before login a category asks for it; then each kind of category and banner opens its screen. */
    @Test
    public void homeCategoriesAndBannersOpenTheirScreens() {
        MainActivity main = StartTest.startApp(true);
        ListView list = main.findViewById(android.R.id.list);
        waitFor("home categories", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        homeTile(main, 0, R.id.main_category1_container).performClick();
        assertEquals(LoginQuikActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login(MOBILE);
        homeTile(main, 0, R.id.main_category1_container).performClick();
        Intent clean = started(main, CleanHomeActivity.class);
        assertEquals("1", clean.getStringExtra("goodsId"));
        assertEquals("clean", clean.getStringExtra("status"));
        homeTile(main, 0, R.id.main_category2_container).performClick();
        assertEquals("5", started(main, ClassificationListActivity.class).getStringExtra("goodsId"));
        homeTile(main, 2, R.id.main_category1_container).performClick(); // 服务须知, a web page
        assertEquals("http://wap.o2o.example/More/servicenotice", started(main, WebViewActivity.class).getStringExtra("url"));
        ViewPager banners = main.findViewById(R.id.viewpager);
        waitFor("banners", () -> banners.getChildCount() > 0);
        banners.getChildAt(0).performClick(); // 新人专享, a web page
        assertEquals("http://wap.o2o.example/More/newuser", started(main, WebViewActivity.class).getStringExtra("url"));

        homeTile(main, 2, R.id.main_category2_container).performClick(); // "more"
        MoreItemActivity more = Robolectric.buildActivity(MoreItemActivity.class, started(main, MoreItemActivity.class)).setup().get();
        ListView cates = more.findViewById(android.R.id.list);
        waitFor("service list", () -> cates.getAdapter().getCount() == 3);
        View maintain = cates.getAdapter().getView(2, null, cates); // 家电维护: 空调清洗, 油烟机清洗
        cates.getAdapter().getView(1, maintain, cates); // the row reused for 衣物洗护: 洗衣 alone
        assertEquals(View.INVISIBLE, maintain.findViewById(R.id.main_category2_container).getVisibility());
        cates.getAdapter().getView(2, maintain, cates);
        maintain.findViewById(R.id.main_category2_container).performClick();
        Intent hood = started(more, CleanHomeActivity.class);
        assertEquals("4", hood.getStringExtra("goodsId"));
        assertEquals("maintain", hood.getStringExtra("status"));

        // With the backend gone the next start shows the categories it cached.
        backend.stop();
        ListView cached = StartTest.startApp(false).findViewById(android.R.id.list);
        assertEquals(1 + 2, cached.getAdapter().getCount()); // the header and two rows
    }

    /** J3: the home screen reloaded for another city and then offline keeps one copy of each entry. */
    @Test
    public void homeReloadsKeepBannersDotsAndRowsInStep() {
        MainActivity main = StartTest.startApp(true);
        ListView list = main.findViewById(android.R.id.list);
        ViewPager banners = main.findViewById(R.id.viewpager);
        LinearLayout dots = main.findViewById(R.id.point_group);
        waitFor("home", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && dots.getChildCount() == 3);
        View row = list.getAdapter().getView(1, null, list); // a full row reused for the last one (two entries)
        list.getAdapter().getView(2, row, list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.main_category3_container).getVisibility());

        banners.setCurrentItem(2); // the third banner, which 广州 has not
        advance(0);
        chooseCity(main, 3);
        waitFor("广州's two banners", () -> dots.getChildCount() == 2);
        advance(5000); // the carousel turns to the second banner
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
        assertEquals(3, banners.getChildCount()); // the pages on both sides have views of their own

        setOnline(false);
        try {
            chooseCity(main, 3); // the cached home
            assertEquals(2, dots.getChildCount());
            assertEquals(1 + 2, list.getAdapter().getCount());
        } finally {
            setOnline(true);
        }
    }

    /**
     * J12: cleaning from the home tile with contact, address, time, a collected staff member,
     * remark, supplies, voucher (the price follows it picked, dropped and picked again) and two
     * hours, ordered and handed to the pay screen; the screen's own checks stop it while the time
     * or the address is missing.
     */
    @Test
    public void bookCleaningFromHomeUpToPayment() {
        CleanHomeActivity clean = openCleaning(2);

        clean.findViewById(R.id.title_right).performClick();
        assertEquals("http://wap.housekeeping.example/More/servicenotice", started(clean, WebViewActivity.class).getStringExtra("url"));

        clean.findViewById(R.id.contact_information_layout).performClick();
        ContactInformationActivity contact = open(clean, ContactInformationActivity.class);
        ((EditText) contact.findViewById(R.id.getusername_et)).setText("张三");
        ((EditText) contact.findViewById(R.id.user_mobile)).setText("1380000");
        contact.findViewById(R.id.text_ok).performClick();
        assertEquals(contact.getString(R.string.label_legal_mobile), ShadowToast.getTextOfLatestToast());
        ((EditText) contact.findViewById(R.id.user_mobile)).setText("13900001111");
        contact.findViewById(R.id.text_ok).performClick();
        close(contact);
        assertEquals("13900001111", ((TextView) clean.findViewById(R.id.tell_number)).getText().toString());

        clean.findViewById(R.id.place_order).performClick();
        assertEquals(clean.getString(R.string.not_time), ShadowToast.getTextOfLatestToast());

        clean.findViewById(R.id.ll_longtime_add).performClick(); // two hours
        pickTime(clean);
        clean.findViewById(R.id.place_order).performClick();
        assertEquals(clean.getString(R.string.not_address), ShadowToast.getTextOfLatestToast());

        chooseTheAddress(clean);

        clean.findViewById(R.id.business_names_layout).performClick();
        DesignatedPersonnelActivity staff = open(clean, DesignatedPersonnelActivity.class);
        assertEquals("31.2305,121.459", staff.getIntent().getStringExtra("address"));
        ListView people = staff.findViewById(R.id.personnel_list);
        waitFor("staff", () -> people.getAdapter().getCount() == 3);
        staff.findViewById(R.id.title_right).performClick(); // my collected staff
        CollectionPersonnelActivity collected = open(staff, CollectionPersonnelActivity.class);
        ListView mine = collected.findViewById(R.id.personnel_list);
        waitFor("collected staff", () -> mine.getAdapter().getCount() == 1);
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.person_type_bt).performClick();
        close(collected);
        close(staff);
        assertEquals("李阿姨", ((TextView) clean.findViewById(R.id.business_names)).getText().toString());

        clean.findViewById(R.id.remark_layout).performClick();
        RemarksActivity remark = open(clean, RemarksActivity.class);
        ((EditText) remark.findViewById(R.id.input_edi)).setText("家里有猫");
        remark.findViewById(R.id.text_ok).performClick();
        close(remark);

        clean.findViewById(R.id.cleaning_supplies).performClick();
        ConsumablesActivity supplies = open(clean, ConsumablesActivity.class);
        supplies.findViewById(R.id.my_ready_layout).performClick();
        close(supplies);

        TextView price = clean.findViewById(R.id.realy_price);
        for (boolean use : new boolean[] {true, false, true}) {
            clean.findViewById(R.id.my_coupon_layout).performClick();
            VoucherActivity vouchers = open(clean, VoucherActivity.class);
            ListView voucherList = vouchers.findViewById(android.R.id.list);
            waitFor("vouchers", () -> voucherList.getAdapter().getCount() == 1);
            if (use) {
                voucherList.performItemClick(null, 0, 0);
            } else {
                vouchers.findViewById(R.id.voucher_not_use).performClick();
            }
            close(vouchers);
            assertEquals(use ? "￥60.0元" : "￥70.0元", price.getText().toString());
        }

        clean.findViewById(R.id.place_order).performClick();
        OrderInfo order = started(clean, PayMoneyActivity.class).getParcelableExtra("data");
        assertEquals(70, order.totalFee, 0.001); // 35 an hour, two hours
        assertEquals(60, order.payFee, 0.001);   // less the 10 yuan voucher
        assertEquals(7200, order.goodsDuration);
        assertEquals("张三", order.userName);
        assertEquals("李阿姨", order.staff.name);
        assertEquals("家里有猫", order.buyRemark);
        assertEquals("我自己准备", order.JzCleaning.cleaning);
        assertEquals("", order.JzCleaning.consumables); // not chosen: the label is only a hint
        assertTrue(clean.isFinishing());
    }

    /**
     * J12: a staff member someone else books for the chosen hour after the user picked them is
     * refused by the server, and both staff lists then show them as not available.
     */
    @Test
    public void aStaffMemberBookedMeanwhileIsRefusedAndShownBusy() {
        CleanHomeActivity clean = openCleaning(1);
        int time = pickTime(clean);
        chooseTheAddress(clean);
        clean.findViewById(R.id.business_names_layout).performClick();
        DesignatedPersonnelActivity staff = open(clean, DesignatedPersonnelActivity.class);
        View wang = staffRow(staff, "王阿姨");
        assertEquals(View.VISIBLE, wang.findViewById(R.id.person_type_bt).getVisibility()); // free then
        wang.findViewById(R.id.person_type_bt).performClick();
        close(staff);

        // Someone else books that staff member for the same hour first.
        String other = backend.users.login(backend.users.create("13800000061"));
        JsonObject taken = backend.call("order.create", form(other, "{\"goodsId\":1,\"staffId\":1,\"userName\":\"李四\",\"mobile\":\"13800000061\","
                + "\"address\":\"上海\",\"mapPoint\":\"31.23,121.47\",\"appointTime\":\"" + time + "\"}"));
        assertEquals(0, taken.get("code").getAsInt());

        clean.findViewById(R.id.place_order).performClick();
        waitFor("refusal", () -> "该服务人员在此时段不能服务，请选择其他时间或人员".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(clean.isFinishing());

        clean.findViewById(R.id.business_names_layout).performClick();
        staff = open(clean, DesignatedPersonnelActivity.class);
        assertEquals(View.GONE, staffRow(staff, "王阿姨").findViewById(R.id.person_type_bt).getVisibility());
        staff.findViewById(R.id.title_right).performClick();
        CollectionPersonnelActivity collected = open(staff, CollectionPersonnelActivity.class);
        assertEquals(View.GONE, staffRow(collected, "王阿姨").findViewById(R.id.person_type_bt).getVisibility());
    }

    /** J12: a service sold by the visit is offered slots as long as the visit (deep cleaning: four hours). */
    @Test
    public void aFourHourVisitIsOfferedFourHourSlots() {
        MainActivity main = StartTest.startApp(true);
        login(MOBILE);
        ListView list = main.findViewById(android.R.id.list);
        waitFor("home categories", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        homeTile(main, 1, R.id.main_category1_container).performClick(); // 深度保洁
        CleanHomeActivity clean = Robolectric.buildActivity(CleanHomeActivity.class, started(main, CleanHomeActivity.class)).setup().get();
        waitFor("goods detail", () -> "深度保洁".contentEquals(((TextView) clean.findViewById(R.id.name_tv)).getText()));
        clean.findViewById(R.id.report_servcie_dates_layout).performClick();
        AppointTimeSelectActivity times = open(clean, AppointTimeSelectActivity.class);
        waitFor("appointment days", () -> times.findViewById(R.id.bt_layout).getVisibility() == View.VISIBLE);
        ((RadioButton) times.findViewById(R.id.rb_2)).setChecked(true); // tomorrow
        GridView grid = times.findViewById(R.id.gv_times);
        SellerAppointHour first = (SellerAppointHour) grid.getAdapter().getItem(0);
        SellerAppointHour last = (SellerAppointHour) grid.getAdapter().getItem(grid.getAdapter().getCount() - 1);
        assertEquals("08:00-12:00", first.hour + "-" + first.endHour);
        assertEquals("16:00-20:00", last.hour + "-" + last.endHour);
    }

    /**
     * J21: collecting a service needs a login; then it is collected once and uncollected. No screen
     * of the code calls O2OService.collectGood, so the test calls it on the home screen.
     */
    @Test
    public void collectAndUncollectAService() {
        MainActivity main = StartTest.startApp(true);
        O2OService.collectGood(main, new Goods(1, 0));
        started(main, LoginQuikActivity.class);

        login(MOBILE);
        O2OService.collectGood(main, new Goods(1, 0));
        waitFor("collected", () -> "收藏成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, call("goods.detail", "{\"goodsId\":1}").getAsJsonObject("data").get("iscollect").getAsInt());
        O2OService.collectGood(main, new Goods(1, 0));
        waitFor("refused twice", () -> "已经收藏过了".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        O2OService.collectGood(main, new Goods(1, 1));
        waitFor("uncollected", () -> "已取消收藏".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, call("goods.detail", "{\"goodsId\":1}").getAsJsonObject("data").get("iscollect").getAsInt());
    }

    /**
     * J29: the day and hour wheels; moving the day rebuilds the hours, OK reports the chosen hour.
     * No screen of the code opens TimeSelectDialog, so the test opens it over the home screen.
     */
    @Test
    public void dayAndHourWheelsReportTheChosenHour() {
        MainActivity main = StartTest.startApp(true);
        long[] chosen = {0};
        TimeSelectDialog dialog = new TimeSelectDialog(main, value -> chosen[0] = value);
        dialog.show();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        WheelView days = dialog.findViewById(R.id.wv_date);
        WheelView hours = dialog.findViewById(R.id.wv_time);
        Calendar now = Calendar.getInstance();
        boolean today = now.get(Calendar.HOUR_OF_DAY) + 1 <= 21;
        assertEquals(today ? "今天" : "明天", middleText(days));

        drag(days, 1);
        assertEquals(today ? "明天" : "后天", middleText(days));
        assertEquals("10点", middleText(hours)); // a later day starts at 10
        drag(hours, 2);
        assertEquals("12点", middleText(hours));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());

        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, today ? 1 : 2);
        expected.set(Calendar.HOUR_OF_DAY, 12);
        expected.set(Calendar.MINUTE, 0);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), chosen[0]);
    }

    // ---------------------------------------------------------------- helpers

    /** Logged in, with an address and a collected staff member, on the cleaning screen opened from its home tile. */
    private CleanHomeActivity openCleaning(int collectedStaffId) {
        MainActivity main = StartTest.startApp(true);
        login(MOBILE);
        addAddress("上海市静安区南京西路188号", "31.2305,121.459");
        call("collect.staff.create", "{\"staffId\":" + collectedStaffId + "}");
        ListView list = main.findViewById(android.R.id.list);
        waitFor("home categories", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        homeTile(main, 0, R.id.main_category1_container).performClick();
        CleanHomeActivity clean;
        synchronized (backend.shop) { // the server answers the detail once these taps are done
            clean = Robolectric.buildActivity(CleanHomeActivity.class, started(main, CleanHomeActivity.class)).setup().get();
            clean.findViewById(R.id.ll_longtime_add).performClick(); // nothing to count or order yet
            clean.findViewById(R.id.place_order).performClick();
        }
        waitFor("goods detail", () -> "日常保洁".contentEquals(((TextView) clean.findViewById(R.id.name_tv)).getText()));
        assertEquals("1", ((TextView) clean.findViewById(R.id.ll_longtime_text)).getText().toString());
        return clean;
    }

    /** Picks the city at that row of the city list opened from the title (row 0 is the location). */
    private static void chooseCity(MainActivity main, int row) {
        main.findViewById(R.id.title_left).performClick();
        Intent toList = shadowOf(main).getNextStartedActivityForResult().intent;
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, toList).setup().get();
        ((ListView) cities.findViewById(android.R.id.list)).performItemClick(null, row, 0);
        shadowOf(main).receiveResult(toList, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
    }

    /** A tile of the home list: the header is position 0, the category rows follow. */
    private static View homeTile(MainActivity main, int position, int containerId) {
        ListView list = main.findViewById(android.R.id.list);
        return list.getAdapter().getView(position, null, list).findViewById(containerId);
    }

    /** The intent the activity started last, checked to open the class. */
    private static Intent started(Activity from, Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName(), () -> { // passes over screens opened for a result before
            Intent next = shadowOf(from).getNextStartedActivity();
            while (next != null && !cls.getName().equals(next.getComponent().getClassName())) {
                next = shadowOf(from).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    /** Opens the screen the activity started for a result. */
    private <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        openedFrom.put(screen, new Object[] {from, intent});
        return screen;
    }

    /** The screen has finished: its result goes back to the one that opened it. */
    private void close(Activity screen) {
        assertTrue(screen.getClass().getSimpleName() + " finished", screen.isFinishing());
        Object[] from = openedFrom.remove(screen);
        shadowOf((Activity) from[0]).receiveResult((Intent) from[1], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Opens the address list from the booking and picks the user's one address. */
    private void chooseTheAddress(CleanHomeActivity clean) {
        clean.findViewById(R.id.service_address_layout).performClick();
        AddressListActivity addresses = open(clean, AddressListActivity.class);
        ListView addressList = addresses.findViewById(android.R.id.list);
        waitFor("addresses", () -> addressList.getAdapter().getCount() == 1);
        addressList.performItemClick(null, 0, 0);
        close(addresses);
    }

    /** Picks the first open slot of the first day that has one; returns its time (epoch seconds). */
    private int pickTime(CleanHomeActivity clean) {
        clean.findViewById(R.id.report_servcie_dates_layout).performClick();
        AppointTimeSelectActivity times = open(clean, AppointTimeSelectActivity.class);
        waitFor("appointment days", () -> times.findViewById(R.id.bt_layout).getVisibility() == View.VISIBLE);
        times.findViewById(R.id.button_ok).performClick();
        assertEquals(times.getString(R.string.please_chick_time), ShadowToast.getTextOfLatestToast());
        GridView grid = times.findViewById(R.id.gv_times);
        int time = 0;
        for (int day : new int[] {R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4}) {
            ((RadioButton) times.findViewById(day)).setChecked(true);
            for (int i = 0; i < grid.getAdapter().getCount() && time == 0; i++) {
                SellerAppointHour hour = (SellerAppointHour) grid.getAdapter().getItem(i);
                if (hour.appointStatus == 1) {
                    grid.performItemClick(null, i, 0);
                    time = hour.time;
                }
            }
            if (time != 0) {
                break;
            }
        }
        assertTrue("an open slot", time > 0);
        times.findViewById(R.id.button_ok).performClick();
        close(times);
        assertFalse(((TextView) clean.findViewById(R.id.report_servcie_dates)).getText().toString().isEmpty());
        return time;
    }

    /** The row of the staff member once the screen's staff list has loaded. */
    private static View staffRow(Activity screen, String name) {
        ListView people = screen.findViewById(R.id.personnel_list);
        waitFor("staff", () -> people.getAdapter().getCount() > 0);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if (name.equals(((SellerStaffInfo) people.getAdapter().getItem(i)).name)) {
                return people.getAdapter().getView(i, null, people);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private void addAddress(String address, String mapPoint) {
        JsonObject reply = call("user.address.create", "{\"address\":\"" + address + "\",\"mapPoint\":\"" + mapPoint + "\"}");
        assertEquals(0, reply.get("code").getAsInt());
    }

    /** A backend call with the logged-in user's token, as the app would post it. */
    private JsonObject call(String method, String data) {
        return backend.call(method, form(PreferenceUtils.getValue(RuntimeEnvironment.getApplication(), "logintoken", ""), data));
    }

    private static Map<String, String> form(String logintoken, String data) {
        Map<String, String> form = new HashMap<>();
        form.put("logintoken", logintoken);
        form.put("data", data);
        return form;
    }

    private static String middleText(WheelView wheel) {
        return ((TextView) wheel.getChildAt(wheel.getChildCount() / 2).findViewById(R.id.tv_time)).getText().toString();
    }

    /** Drags the wheel up by the rows, as a finger would. */
    private static void drag(WheelView wheel, int rows) {
        float row = (float) wheel.getHeight() / 3;
        long t = android.os.SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, row * 3 - 1, 0));
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 10, row * 3 - 1 - row * rows - 1, 0));
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 10, row * 3 - 1 - row * rows - 1, 0));
    }
}
