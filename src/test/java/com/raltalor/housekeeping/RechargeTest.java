/*
 * Drives the recharge tab end to end against the test backend. Each test logs a mobile in, starts
 * the app through StartTest.startApp, opens the third tab and waits for its options with
 * VoucherTest.list. The first test follows an option into RechargePayActivity, opens the agreement
 * link, then pays by WeChat (answered unpaid) and by Alipay (answered paid) and checks the balance
 * and the result screen. The second test walks the form's checks one at a time, and the third
 * counts how often the next page of options is asked around an offline spell. Robolectric only
 * records started intents, so each screen is taken from the shadow's started-activity queue and
 * built by hand.
 */
package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.raltalor.housekeeping.model.UserInfo;
import com.raltalor.housekeeping.ui.MainActivity;
import com.raltalor.housekeeping.ui.RechargeListFragment;
import com.raltalor.housekeeping.ui.RechargePayActivity;
import com.raltalor.housekeeping.ui.RechargePayResultActivity;
import com.raltalor.housekeeping.ui.WebViewActivity;
import com.raltalor.housekeeping.util.WebViewURLSpan;
import com.raltedex.house.xiuge.wxapi.WXPayEntryActivity;
import com.zongyou.library.util.storage.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RechargeTest extends BackendTestBase {

    /** J23: the recharge tab's options; paying one online (WeChat answers unpaid, then Alipay paid) and its result. */
    @Test
    public void rechargeTabPaysAnOptionAndShowsTheResult() {
        // The mobile ends in 21, and the result screen's text at the end must contain this same
        // number.
        login("13800000021");
        MainActivity main = StartTest.startApp(true);
        // Index 2 counts from zero, so this is the third tab indicator, the one whose fragment the
        // next line waits for.
        main.mTabHost.getTabWidget().getChildAt(2).performClick();
        // Waits until the fragment tagged with RechargeListFragment's class name shows exactly 3
        // rows; the third test adds 17 options to this seed to make 20.
        ListView options = VoucherTest.list(main, RechargeListFragment.class.getName(), 3);
        // A click on row 0 (view null, id 0) starts the pay screen, and the intent is then taken
        // off the queue.
        options.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be looked up right away.
        RechargePayActivity pay = Robolectric.buildActivity(RechargePayActivity.class, open).setup().get();

        TextView protocol = pay.findViewById(R.id.recharge_protocol_link);
        // The agreement text carries WebViewURLSpan spans; the first one over the whole text is
        // clicked directly, as a tap on the link would be.
        WebViewURLSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), WebViewURLSpan.class);
        links[0].onClick(protocol);
        Intent page = shadowOf(pay).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The web page must receive the span's own URL as its "url" extra.
        assertEquals(links[0].getURL(), page.getStringExtra("url"));

        // Each child of the pay container is a payment row, child 0 Alipay and child 1 WeChat, and
        // child 2 of a row is the control that picks it.
        ViewGroup ways = pay.findViewById(R.id.recharge_pay_container);
        ((ViewGroup) ways.getChildAt(1)).getChildAt(2).performClick(); // weixin instead of alipay
        pay.findViewById(R.id.recharge_buy).performClick(); // the agreement is ticked at first
        // The WeChat order goes through the backend first, so the test peeks at the queue and
        // leaves the intent there for the next line.
        waitFor("wechat", () -> shadowOf(pay).peekNextStartedActivity() != null);
        // Building WXPayEntryActivity from the intent the pay screen started hands WeChat's answer
        // to the app; here that answer is unpaid and shows as the cancel toast.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(pay).getNextStartedActivity()).setup();
        waitFor("unpaid answer", () -> pay.getString(R.string.msg_error_pay_cancel).equals(ShadowToast.getTextOfLatestToast()));
        // An unpaid answer leaves the pay screen open: nothing else was started, so there is no
        // result screen.
        assertNull(shadowOf(pay).getNextStartedActivity());

        ((ViewGroup) ways.getChildAt(0)).getChildAt(2).performClick(); // alipay
        // The Alipay answer is set before the click, so it is the one PayTask gives next; with it
        // the payment counts as done, as the balance and result screen below show.
        PayTask.setTestAnswer("resultStatus={9000};result={};memo={}");
        pay.findViewById(R.id.recharge_buy).performClick();
        waitFor("result screen", () -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent result = shadowOf(pay).getNextStartedActivity();
        // The balance is read from the stored UserInfo, so the saved user was refreshed after
        // paying; the first option is worth 300, as the result text repeats.
        assertEquals("300.0", PreferenceUtils.getObject(pay, UserInfo.class).balance);
        RechargePayResultActivity done = Robolectric.buildActivity(RechargePayResultActivity.class, result).setup().get();
        // The result text names the logged-in mobile and the amount, 300.
        assertEquals("账号13800000021成功充值300元", ((TextView) done.findViewById(R.id.recharge_money)).getText().toString());
        done.findViewById(R.id.recharge_result_ok).performClick();
        // The OK button closes the result screen.
        assertTrue(done.isFinishing());
    }

    /** The recharge form's checks: the agreement, the referrer's mobile, a payment way; the backend refuses oneself as referrer. */
    @Test
    public void rechargeFormRefusesWhatIsMissingOrWrong() {
        login("13800000025");
        MainActivity main = StartTest.startApp(true);
        main.mTabHost.getTabWidget().getChildAt(2).performClick();
        // Row 1 (position and id 1) opens the pay screen for the second option.
        VoucherTest.list(main, RechargeListFragment.class.getName(), 3).performItemClick(null, 1, 1);
        RechargePayActivity pay = Robolectric.buildActivity(RechargePayActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        EditText referrer = pay.findViewById(R.id.recharge_reference_mobile);

        CheckBox agreed = pay.findViewById(R.id.recharge_protocol_checkbox);
        // The agreement starts ticked, so it is unticked to reach its refusal; the steps then go
        // agreement, referrer mobile, payment way, each step fixing the one before so the next
        // check is reached.
        agreed.setChecked(false);
        buy(pay, pay.getString(R.string.msg_error_recharge_protocol));
        agreed.setChecked(true);
        // A 7-digit referrer is refused with the legal-mobile message; the empty referrer set next
        // passes, since the following toast is the payment-way one.
        referrer.setText("1380000");
        buy(pay, pay.getString(R.string.label_legal_mobile));
        referrer.setText("");
        ViewGroup ways = pay.findViewById(R.id.recharge_pay_container);
        ((ViewGroup) ways.getChildAt(0)).getChildAt(2).performClick(); // unchecks alipay: no way chosen
        buy(pay, pay.getString(R.string.msg_error_pay_type_select));
        ((ViewGroup) ways.getChildAt(1)).getChildAt(2).performClick(); // weixin
        // A referrer equal to the logged-in mobile passes every check on the device and reaches
        // the backend, which refuses it.
        referrer.setText("13800000025");
        pay.findViewById(R.id.recharge_buy).performClick();
        waitFor("refused referrer", () -> "推荐人不能是自己".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal comes before any payment, so the backend holds no pay serial number.
        assertNull(backend.shop.latestPaySn());
    }

    /** A full page of options: the bottom reached offline only says so; back online the next page is asked once, found empty, and not asked again. */
    @Test
    public void bottomOfAFullPageAsksTheNextPageOnceEvenAfterOffline() {
        backend.shop.addRechargeOptions(17); // 20 in all
        login("13800000027");
        MainActivity main = StartTest.startApp(true);
        main.mTabHost.getTabWidget().getChildAt(2).performClick();
        // Twenty rows is one full page of options.
        ListView options = VoucherTest.list(main, RechargeListFragment.class.getName(), 20);
        // Reaching the bottom offline only gives the network toast, which is checked once back
        // online.
        setOnline(false);
        VoucherTest.scrollToBottom(options);
        setOnline(true);
        assertEquals(main.getString(R.string.msg_error_network), ShadowToast.getTextOfLatestToast());
        // The same swipe online asks for page 2, which comes back empty and shows the "not more"
        // toast.
        VoucherTest.scrollToBottom(options);
        waitFor("no more options", () -> main.getString(R.string.common_not_more).equals(ShadowToast.getTextOfLatestToast()));
        // A third swipe to the bottom must not ask again; the sleep and the trivial wait give any
        // request it did send time to reach the backend log before counting.
        VoucherTest.scrollToBottom(options);
        sleep(300);
        waitFor("idle", () -> true);
        // Two calls to promotion.rechargelists: the first page and the one empty next page; the
        // offline try and the third swipe add none.
        assertEquals(2, backend.log.stream().filter(line -> line.startsWith("promotion.rechargelists")).count());
    }

    /**
     * Clicks buy and reads the toast at once, which only works for checks made on the device
     * before any backend call.
     */
    private static void buy(RechargePayActivity pay, String toast) {
        pay.findViewById(R.id.recharge_buy).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
