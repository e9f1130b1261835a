/*
 * Exercises the orders tab of MainActivity and the screens it leads to, against the test backend.
 * Orders are created through the app's own ApiUtils as the logged-in user and moved to a status
 * with backend.shop.advanceOrder. The tests then walk the tab's ViewPager pages and build each
 * next screen from the intent the previous one started, copied through a Parcel. Results are
 * handed back to the tab with returnToOrders. Assertions check screen texts, toasts and
 * status-flow drawables as well as the complaints the backend records. Tests that change a global
 * (the oss.root property, the online state, the default time zone) restore it in a finally block.
 */
package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.raltalor.housekeeping.model.ExpandGoods;
import com.raltalor.housekeeping.model.ExtrasInfo;
import com.raltalor.housekeeping.model.OrderInfo;
import com.raltalor.housekeeping.model.ShopItems;
import com.raltalor.housekeeping.model.result.OrderResultInfo;
import com.raltalor.housekeeping.ui.CheckClothesActivity;
import com.raltalor.housekeeping.ui.EvaluationAddActivity;
import com.raltalor.housekeeping.ui.MainActivity;
import com.raltalor.housekeeping.ui.OrderDetailActivity;
import com.raltalor.housekeeping.ui.RefuseDetailsActivity;
import com.raltalor.housekeeping.ui.ReportActivity;
import com.raltalor.housekeeping.ui.ReportOrderActivity;
import com.raltalor.housekeeping.ui.ViewImageActivity;
import com.raltalor.housekeeping.util.ApiUtils;
import com.zongyou.library.util.json.JSONHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J16-J19: the orders tab, order detail and its actions, evaluation, refund and complaints. */
public class OrdersTest extends BackendTestBase {
    /**
     * Used both to log in and as the contact mobile posted with each order.
     */
    private static final String MOBILE = "13800000001";

    /**
     * Holds the gallery photos and, in the evaluation test, the upload root; JUnit removes it
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by openOrdersTab. page, orderList, started(main) and returnToOrders all read it, so
     * every test opens the tab before using them.
     */
    private MainActivity main;

    /** Starts the app and opens the orders tab. */
    private void openOrdersTab() {
        main = StartTest.startApp(true);
        main.mTabHost.getTabWidget().getChildAt(1).performClick();
        // Runs the work posted to the main looper so the pager's fragments exist before page looks
        // them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object page(int page) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // this finds a page's fragment without going through the adapter.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_pager + ":" + page);
    }

    /** The list of the orders tab's page: 0 all, 1 in progress, 2 to evaluate. */
    private ListView orderList(int page) {
        ((ViewPager) main.findViewById(R.id.id_pager)).setCurrentItem(page);
        // Lets the page change take effect so the fragment is attached and has a view to search.
        shadowOf(Looper.getMainLooper()).idle();
        return ((android.support.v4.app.Fragment) page(page)).getView().findViewById(android.R.id.list);
    }

    /** Pulls the page's list down. */
    private void refresh(int page) {
        ((SwipeRefreshLayout.OnRefreshListener) page(page)).onRefresh();
    }

    /**
     * Passing no view to reuse builds a fresh, fully bound row on each call. Every poll therefore
     * sees the adapter's current data, and clicks on the row reach the adapter's listeners.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, so a view is found in any of the activity's layouts.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The screen the activity started, its intent passed through a parcel as between processes. */
    private static Intent started(Activity activity) {
        // A screen that started nothing has no intent to copy here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        // Marshalling the extras as between processes makes any extra that cannot be written fail
        // here, instead of reaching the next screen as the same object.
        intent.writeToParcel(parcel, 0);
        // Reading starts from the write position unless it is rewound to 0.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static void confirmDialog() {
        // Presses the positive button of the most recent AlertDialog, which must be the one the
        // previous click opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int flowImage(Activity detail) {
        // Gives the resource id the status image was loaded from, so it can be compared with an
        // R.drawable.statusflow_* constant.
        return shadowOf(((ImageView) detail.findViewById(R.id.statusFlowImage)).getDrawable()).getCreatedFromResId();
    }

    /** Orders as the booking screens do: order.create through the app's ApiUtils as the logged-in user. */
    private static OrderInfo order(Map<Object, Object> map) {
        // These fields are the same for every order; the callers add the goods and the service
        // fields.
        map.put("staffId", "0");
        map.put("promotionSn", "0");
        map.put("userName", "张先生");
        map.put("mobile", MOBILE);
        map.put("address", "上海市静安区南京西路100号");
        map.put("mapPoint", "31.2304,121.4737");
        // putIfAbsent keeps an appointment time the caller set, as the paging test does to put
        // each order on its own day.
        map.putIfAbsent("appointTime", LocalDate.now().plusDays(1) + " 10:00");
        // The response listener runs later, so the created order is passed out through the
        // reference. The error listener does nothing, so a failed create shows only as waitFor
        // giving up.
        AtomicReference<OrderInfo> created = new AtomicReference<>();
        ApiUtils.post(RuntimeEnvironment.getApplication(), "http://api.housekeeping.example/wap/v1/order.create", map,
                OrderResultInfo.class, (Response.Listener<OrderResultInfo>) r -> created.set(r.data), e -> { });
        waitFor("order created", () -> created.get() != null);
        return created.get();
    }

    /** Two hours of home cleaning, with the fields CleanHomeActivity posts. */
    private static OrderInfo cleaningOrder() {
        // The extras travel as a JSON string; the detail screen later shows the two choices on
        // separate lines.
        ExtrasInfo extras = new ExtrasInfo();
        extras.setCleaning("需要");
        extras.setConsumables("不需要");
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put("goodsId", "1");
        // 7200 seconds is the two hours of the javadoc.
        map.put("duration", "7200");
        map.put("remark", "请带鞋套");
        map.put("extras", JSONHelper.toJSON(extras));
        return order(map);
    }

    /** Two shirts (8 each) and jeans (12) to wash, with the fields ShoppingMessageActivity posts. */
    private static OrderInfo washOrder() {
        return washOrder(new HashMap<Object, Object>());
    }

    private static OrderInfo washOrder(Map<Object, Object> map) {
        List<ShopItems> items = new ArrayList<ShopItems>();
        // Goods 1 twice and goods 5 once. At 8 and 12 that is 2 × 8 + 12 = 28 for 3 pieces, the
        // totals the clothes screen shows.
        items.add(item(1, 2));
        items.add(item(5, 1));
        ExpandGoods expandGoods = new ExpandGoods();
        expandGoods.setItems(items);
        // The return date is five days on; the order itself defaults to tomorrow.
        expandGoods.setServiceReturnTime(LocalDate.now().plusDays(5) + " 10:00");
        expandGoods.setServiceDuration(3);
        map.put("goodsId", "5");
        map.put("duration", "0");
        map.put("remark", "");
        map.put("expandGoods", expandGoods);
        return order(map);
    }

    private static ShopItems item(int id, int num) {
        ShopItems item = new ShopItems();
        item.setId(id);
        item.setNum(num);
        // Every item gets the same 3 days.
        item.setDay(3);
        return item;
    }

    @Test
    public void ordersTabDetailClothesConfirmAndDelete() {
        login(MOBILE);
        OrderInfo order = washOrder();
        // Without this step the order would stay in its initial state; the row's status and second
        // button depend on it.
        backend.shop.advanceOrder(order.id, 106); // the staff has finished
        openOrdersTab();
        ListView all = orderList(0);
        waitFor("orders", () -> all.getAdapter().getCount() == 1);
        View row = row(all, 0);
        assertEquals("服务完成", text(row, R.id.order_status));
        assertEquals("确认完成", text(row, R.id.order_btn_2));

        // The row passed is freshly built, not the one on screen, and the item id is unused, so 0
        // is passed.
        all.performItemClick(row, 0, 0);
        // The clicked row started the detail screen, which is built from that intent.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, started(main)).setup().get();
        waitFor("detail", () -> text(detail, R.id.order_sn).contains(order.sn));
        // The finished but unconfirmed state shows this step of the status flow.
        assertEquals(R.drawable.statusflow_3_4, flowImage(detail));
        detail.findViewById(R.id.see_goods_bt).performClick();
        // The see-goods button starts the clothes screen, built from the detail's started intent.
        CheckClothesActivity clothes = Robolectric.buildActivity(CheckClothesActivity.class, started(detail)).setup().get();
        ListView goods = clothes.findViewById(R.id.goods_list);
        assertEquals("衬衫", text(row(goods, 0), R.id.goods_name));
        // 2 + 1 pieces and 2 × 8 + 12 = 28, from washOrder's items.
        assertEquals("3件", text(clothes, R.id.all_count));
        assertEquals("￥28", text(clothes, R.id.allprice));

        // order_btn_2 confirms completion only after the dialog's positive button is pressed.
        detail.findViewById(R.id.order_btn_2).performClick();
        confirmDialog();
        // The evaluation button appears once the backend accepts the confirmation.
        waitFor("confirmed", () -> detail.findViewById(R.id.order_evaluation).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.statusflow_4, flowImage(detail));
        detail.finish();

        // The tab's list still holds the unconfirmed status until its page is pulled down.
        refresh(0);
        // Once confirmed, the row's first button offers deletion.
        waitFor("confirmed order listed", () -> "删除订单".equals(text(row(all, 0), R.id.order_btn_1)));
        row(all, 0).findViewById(R.id.order_btn_1).performClick();
        confirmDialog();
        // The deleted order leaves the page's list.
        waitFor("deleted", () -> all.getAdapter().getCount() == 0);
    }

    /** Picks a photo from the gallery through the screen's photo popup. */
    private void pickPhoto(Activity screen, View add) throws Exception {
        // Each picked photo's file is named by the millisecond, so two picks in the same
        // millisecond would share one file.
        sleep(2); // each pick's file is named by the millisecond
        add.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.photo_album).performClick();
        // The album choice starts the gallery for a result; its intent is needed to deliver that
        // result back.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        File photo = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 400 × 300 JPEG is written so the screen can decode and crop it.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers the file's Uri as if the gallery had returned it.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Submits with the photo's file gone (its upload fails, the others' succeed), waits for the failure, then puts it back. */
    private static void submitWithPhotoLost(Activity screen, File photo, int submit, int failure) throws Exception {
        // The bytes are kept so the file can be written back after the failed submit.
        byte[] kept = Files.readAllBytes(photo.toPath());
        // Asserting the delete makes sure the upload really has no file to read.
        assertTrue(photo.delete());
        // Clears earlier toasts so the wait below cannot match a stale failure message.
        ShadowToast.reset();
        screen.findViewById(submit).performClick();
        waitFor("failure shown", () -> screen.getString(failure).equals(ShadowToast.getTextOfLatestToast()));
        // The file is put back under the same name, so the next submit can upload it.
        Files.write(photo.toPath(), kept);
    }

    /** Hands the screen's result back to the orders tab that started it. */
    private void returnToOrders(Activity screen, Intent openedWith) {
        // The screen ends by calling finish; only then are its result code and intent final.
        waitFor(screen.getClass().getSimpleName() + " closed", screen::isFinishing);
        // openedWith must be the intent the tab started, so the result reaches the tab's
        // onActivityResult as it would on a device.
        shadowOf(main).receiveResult(openedWith, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void evaluateWithPhotoLeavesToEvaluate() throws Exception {
        // Points uploads at the temporary folder; the finally block clears the property.
        System.setProperty("oss.root", folder.getRoot().getPath());
        try {
            login(MOBILE);
            OrderInfo order = washOrder();
            // The confirmed order appears on the to-evaluate page.
            backend.shop.advanceOrder(order.id, 200); // confirmed done
            openOrdersTab();
            // Page 2 lists the orders waiting for an evaluation.
            ListView toEvaluate = orderList(2);
            waitFor("order to evaluate", () -> toEvaluate.getAdapter().getCount() == 1);
            row(toEvaluate, 0).findViewById(R.id.order_btn_2).performClick();
            Intent openedWith = started(main);
            EvaluationAddActivity evaluate = Robolectric.buildActivity(EvaluationAddActivity.class, openedWith).setup().get();
            ((EditText) evaluate.findViewById(R.id.eva_content)).setText("很好");
            // The first, short text is refused with the content error toast.
            evaluate.findViewById(R.id.eva_submit).performClick();
            assertEquals(evaluate.getString(R.string.msg_error_input_eva_content), ShadowToast.getTextOfLatestToast());
            ((EditText) evaluate.findViewById(R.id.eva_content)).setText("洗得很干净，准时送回");
            evaluate.findViewById(R.id.eva_submit).performClick();
            // With valid text but no rating chosen, the opinion error toast follows.
            assertEquals(evaluate.getString(R.string.msg_error_input_eva_opinion), ShadowToast.getTextOfLatestToast());
            ((RadioGroup) evaluate.findViewById(R.id.ev_professional_group)).getChildAt(0).performClick();
            pickPhoto(evaluate, evaluate.findViewById(R.id.eva_image1));
            // A picked photo shows its remove button.
            assertEquals(View.VISIBLE, evaluate.findViewById(R.id.eva_remove1).getVisibility());
            // The crop parameters still point at the photo just picked, the first one. Its file is
            // kept to lose it later and to find its name in the uploaded URL.
            File first = new File(evaluate.getCropParams().uri.getPath());
            pickPhoto(evaluate, evaluate.findViewById(R.id.eva_image2));
            System.setProperty("oss.root", folder.newFile("refusing").getPath()); // no folder can be made under a file
            // With uploads unable to make a folder, every photo fails to upload.
            evaluate.findViewById(R.id.eva_submit).performClick();
            waitFor("refusal shown", () -> evaluate.getString(R.string.msg_error_eva_submit).equals(ShadowToast.getTextOfLatestToast()));
            // After a failed upload the screen stays open for another try.
            assertFalse(evaluate.isFinishing());
            System.setProperty("oss.root", folder.getRoot().getPath());
            // A second failure, this time only for the first photo; the second one uploads.
            submitWithPhotoLost(evaluate, first, R.id.eva_submit, R.string.msg_error_eva_submit);
            // With the file back and the root restored, the submit goes through and the screen
            // finishes.
            evaluate.findViewById(R.id.eva_submit).performClick();
            returnToOrders(evaluate, openedWith);
            // The result handed back makes the to-evaluate page drop the order.
            waitFor("left to evaluate", () -> toEvaluate.getAdapter().getCount() == 0);

            ListView all = orderList(0);
            // Page 0 is reloaded so it shows the order in its evaluated state.
            refresh(0);
            waitFor("rated order", () -> all.getAdapter().getCount() == 1);
            all.performItemClick(row(all, 0), 0, 0);
            OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, started(main)).setup().get();
            waitFor("rating shown", () -> detail.findViewById(R.id.evaluate_layout).getVisibility() == View.VISIBLE);
            // An evaluated order shows this step of the status flow.
            assertEquals(R.drawable.statusflow_5, flowImage(detail));
            assertEquals("洗得很干净，准时送回", text(detail, R.id.my_evaluate_texts));
            // The first button of the professional group gives the high-opinion rating.
            assertEquals(detail.getString(R.string.high_opinion), text(detail, R.id.evaluate_type));
            detail.findViewById(R.id.order_evaluate_image1).performClick();
            Intent image = started(detail);
            String url = image.getStringArrayListExtra("data").get(0);
            // Uploaded images are shown from an OSS host URL ending in the local file's name;
            // image 1 is the first photo picked.
            assertTrue(url, url.startsWith("http://oss.o2o.example/") && url.endsWith(first.getName()));
            ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, image).setup().get();
            // Two photos were uploaded, so the viewer opens on the first of two.
            assertEquals("1/2", text(viewer, R.id.view_image_index));
        } finally {
            System.clearProperty("oss.root");
        }
    }

    @Test
    public void complainThenAskRefundThenRefundDetails() throws Exception {
        login(MOBILE);
        OrderInfo order = cleaningOrder();
        // In this state the detail offers a complaint and the row offers a refund.
        backend.shop.advanceOrder(order.id, 104); // paid, the staff is on the way
        openOrdersTab();
        ListView all = orderList(0);
        waitFor("order", () -> all.getAdapter().getCount() == 1);

        all.performItemClick(row(all, 0), 0, 0);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, started(main)).setup().get();
        waitFor("detail", () -> text(detail, R.id.order_sn).contains(order.sn));
        // The extras posted by cleaningOrder come back as these two lines.
        assertEquals("清洁用品：需要", text(detail, R.id.cleaning_supplies_text));
        assertEquals("服务所用消耗品：不需要", text(detail, R.id.consumables_text));
        // report_text is visible only in states that allow a complaint; the refused test finds it
        // hidden on a new order.
        detail.findViewById(R.id.report_text).performClick();
        ReportOrderActivity complain = Robolectric.buildActivity(ReportOrderActivity.class, started(detail)).setup().get();
        complain.findViewById(R.id.report_add_btn).performClick();
        // With no reason chosen and no text, the complaint is refused with this toast.
        assertEquals(complain.getString(R.string.report_edi_text), ShadowToast.getTextOfLatestToast());
        complain.findViewById(R.id.people_unhappy).performClick();
        pickPhoto(complain, complain.findViewById(R.id.report_img1));
        File first = new File(complain.getCropParams().uri.getPath());
        pickPhoto(complain, complain.findViewById(R.id.report_img2));
        // The lost photo makes the complaint fail once before it is sent.
        submitWithPhotoLost(complain, first, R.id.report_add_btn, R.string.msg_error_report);
        complain.findViewById(R.id.report_add_btn).performClick();
        waitFor("complaint sent", complain::isFinishing);
        // The chosen reason's text becomes the complaint content, ending with its separator.
        assertEquals("服务人员态度不好；", backend.shop.complaints.get(0).get("content").getAsString());
        JsonArray images = backend.shop.complaints.get(0).getAsJsonArray("images");
        // Both photos are uploaded, and the first picked comes first.
        assertTrue(images.size() == 2 && images.get(0).getAsString().endsWith(first.getName()));
        detail.finish();

        // The freshly built row offers a refund for an order in this state.
        assertEquals("申请退款", text(row(all, 0), R.id.order_btn_1));
        row(all, 0).findViewById(R.id.order_btn_1).performClick();
        Intent openedWith = started(main);
        ReportOrderActivity refund = Robolectric.buildActivity(ReportOrderActivity.class, openedWith).setup().get();
        ((EditText) refund.findViewById(R.id.report_content_et)).setText("临时有事，不需要服务了");
        // A refund request is sent from the same report screen, with its own text.
        refund.findViewById(R.id.report_add_btn).performClick();
        returnToOrders(refund, openedWith);
        // After the result comes back, the row's status becomes the refund-under-review text.
        waitFor("refund asked", () -> "退款审核中".equals(text(row(all, 0), R.id.order_status)));
        assertEquals("退款详情", text(row(all, 0), R.id.order_btn_2));
        // The row's second button now opens the refund details.
        row(all, 0).findViewById(R.id.order_btn_2).performClick();
        RefuseDetailsActivity details = Robolectric.buildActivity(RefuseDetailsActivity.class, started(main)).setup().get();
        assertEquals("订单状态：退款审核中", text(details, R.id.refuse_status));
        assertEquals("退款金额：70.0元", text(details, R.id.refuse_money));
    }

    /** No screen of the app opens ReportActivity: it is opened with the extras it reads, for an order's staff and service. */
    @Test
    public void reportStaffAndServiceOfAnOrder() {
        login(MOBILE);
        // The order is read back from the list below, so the staff and goods ids are the ones the
        // listing shows.
        cleaningOrder();
        openOrdersTab();
        ListView all = orderList(0);
        waitFor("order", () -> all.getAdapter().getCount() == 1);
        OrderInfo order = (OrderInfo) all.getAdapter().getItem(0);
        // The extras named reportType and reportId choose what is reported; here they name the
        // order's staff.
        ReportActivity staff = Robolectric.buildActivity(ReportActivity.class, new Intent(main, ReportActivity.class)
                .putExtra("reportType", "sellerId").putExtra("reportId", String.valueOf(order.staff.id))).setup().get();
        staff.findViewById(R.id.report_comfimation).performClick();
        // Submitting with empty text is refused with this toast.
        assertEquals(staff.getString(R.string.report_edi_text), ShadowToast.getTextOfLatestToast());
        ((EditText) staff.findViewById(R.id.report_edi)).setText("服务人员迟到一小时");
        staff.findViewById(R.id.report_comfimation).performClick();
        // A successful report finishes the screen.
        waitFor("staff reported", staff::isFinishing);
        // Same screen, now reporting the order's goods.
        ReportActivity goods = Robolectric.buildActivity(ReportActivity.class, new Intent(main, ReportActivity.class)
                .putExtra("reportType", "goodsId").putExtra("reportId", String.valueOf(order.goods.id))).setup().get();
        ((EditText) goods.findViewById(R.id.report_edi)).setText("服务内容与描述不符");
        goods.findViewById(R.id.report_comfimation).performClick();
        waitFor("service reported", goods::isFinishing);
        // The success toast is shown when the report is accepted.
        assertEquals(goods.getString(R.string.report_finsh), ShadowToast.getTextOfLatestToast());
        // The backend records "staff" for a sellerId report and "goods" for a goodsId one, with
        // the id as targetId.
        assertEquals("staff", backend.shop.complaints.get(0).get("type").getAsString());
        assertEquals(order.staff.id, backend.shop.complaints.get(0).get("targetId").getAsInt());
        assertEquals("goods", backend.shop.complaints.get(1).get("type").getAsString());
    }

    /** An order cancelled in the detail opened from the in-progress page leaves that page. */
    @Test
    public void orderCancelledInItsDetailLeavesInProgress() {
        login(MOBILE);
        cleaningOrder();
        openOrdersTab();
        // Page 1 lists the orders in progress, where a new unpaid order also appears.
        ListView progress = orderList(1);
        waitFor("order in progress", () -> progress.getAdapter().getCount() == 1);
        progress.performItemClick(row(progress, 0), 0, 0);
        Intent openedWith = started(main);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, openedWith).setup().get();
        // The cancel label appears only once the detail has loaded the order.
        waitFor("detail", () -> "取消订单".equals(text(detail, R.id.order_btn_1)));
        detail.findViewById(R.id.order_btn_1).performClick();
        confirmDialog();
        // The detail's result tells the tab to reload, which drops the cancelled order from the
        // page.
        returnToOrders(detail, openedWith);
        waitFor("left in progress", () -> progress.getAdapter().getCount() == 0);
    }

    @Test
    public void complaintAndCancelRefusedWhereTheStateForbids() {
        login(MOBILE);
        // The order is left in its initial state, where complaints are refused.
        OrderInfo order = cleaningOrder();
        openOrdersTab();
        ListView all = orderList(0);
        waitFor("order", () -> all.getAdapter().getCount() == 1);
        View row = row(all, 0);
        assertEquals("取消订单", text(row, R.id.order_btn_1));

        all.performItemClick(row, 0, 0);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, started(main)).setup().get();
        waitFor("detail", () -> text(detail, R.id.order_sn).contains(order.sn));
        // In this state the complaint entry is report2_text, and report_text is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.report_text).getVisibility());
        detail.findViewById(R.id.report2_text).performClick();
        ReportOrderActivity complain = Robolectric.buildActivity(ReportOrderActivity.class, started(detail)).setup().get();
        complain.findViewById(R.id.server_not_good).performClick();
        complain.findViewById(R.id.report_add_btn).performClick();
        // The screen lets the complaint through and the backend refuses it, so the refusal shows
        // as a toast.
        waitFor("complaint refused", () -> "该订单不能投诉".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(complain.isFinishing());
        // A refused complaint is not recorded.
        assertTrue(backend.shop.complaints.isEmpty());
        detail.finish();

        // The backend's state moves on while the list still shows the old one.
        backend.shop.advanceOrder(order.id, 104); // meanwhile the staff has set out
        // The row built before the change is clicked, so the app still offers to cancel.
        row.findViewById(R.id.order_btn_1).performClick();
        confirmDialog();
        waitFor("cancel refused", () -> "订单当前状态（服务人员已出发）不能取消".equals(ShadowToast.getTextOfLatestToast()));
        // The refused cancel does not reload the list, so the row keeps its old status.
        assertEquals("等待支付", text(row(all, 0), R.id.order_status)); // no reload after a refusal
    }

    /**
     * Twenty-one orders or more on each page: a scroll to the end made offline fails, and once
     * back online it loads the next page.
     */
    @Test
    public void nextPageLoadsAfterAScrollMadeOffline() {
        login(MOBILE);
        // One order per day, starting tomorrow, so each order has its own appointment.
        for (int i = 0; i < 42; i++) { // one washer: a day each
            Map<Object, Object> map = new HashMap<Object, Object>();
            map.put("appointTime", LocalDate.now().plusDays(1 + i) + " 10:00");
            OrderInfo order = washOrder(map);
            // The first 21 orders go to evaluation and the other 21 stay in progress.
            backend.shop.advanceOrder(order.id, i < 21 ? 200 : 101); // done, or paid and in progress
        }
        openOrdersTab();
        // Orders per page: 42 on all, 21 in progress, 21 to evaluate.
        int[] full = {42, 21, 21};
        for (int page = 0; page < 3; page++) {
            ListView list = orderList(page);
            // The first load brings 20 rows.
            waitFor("page 1", () -> list.getAdapter().getCount() == 20);
            setOnline(false);
            try {
                // The scroll to the end starts the next-page load, which fails with the network
                // toast while offline.
                toEnd(list);
                assertEquals(main.getString(R.string.msg_error_network), ShadowToast.getTextOfLatestToast());
            } finally {
                // Online state is restored even when the assertion fails, so later pages and tests
                // are not left offline.
                setOnline(true);
            }
            // The same scroll, now online, loads the next page.
            toEnd(list);
            // Two pages of 20 are loaded at most: 42 gives 40 and 21 gives all 21.
            int expected = Math.min(40, full[page]);
            waitFor("page 2", () -> list.getAdapter().getCount() == expected);
        }
    }

    /** A paid order's detail counts down the quarter hour the staff has to take it, in a zone ahead of UTC too. */
    @Test
    public void takeCountdownIsAQuarterHourInShanghai() {
        // The default zone is saved so the finally block can restore it for other tests.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Shanghai is eight hours ahead of UTC.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            login(MOBILE);
            backend.shop.advanceOrder(cleaningOrder().id, 101); // paid
            openOrdersTab();
            ListView all = orderList(0);
            waitFor("order", () -> all.getAdapter().getCount() == 1);
            all.performItemClick(row(all, 0), 0, 0);
            OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, started(main)).setup().get();
            // The countdown text is empty until the detail has loaded the order.
            waitFor("countdown", () -> !text(detail, R.id.order_down_time).isEmpty());
            // mm:ss starting at 15:00 and counting down, so a tick or so between payment and
            // reading still matches.
            assertTrue(text(detail, R.id.order_down_time), text(detail, R.id.order_down_time).matches("1[45]:\\d\\d"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** Scrolls the list to its last row, as a finger would. */
    private static void toEnd(ListView list) {
        // The last row's index is the count minus one.
        list.setSelection(list.getAdapter().getCount() - 1);
        // Lets the scroll settle so the list's end-of-list check can start the next-page load.
        advance(100);
    }
}
