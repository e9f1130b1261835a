/*
 * Drives the app under Robolectric against the test backend to check that the share screen, the
 * help, about and agreement links, and the introduction and newbie guide screens open the right
 * next screen or web page. follow takes the activity a screen started next, asserts its class and
 * builds it from that intent. openedPage adds a check of the URL the page's WebView last loaded.
 * mainOnTab logs in the seeded user and opens a main-screen tab; each test then walks from screen
 * to screen, each step using up the intent the previous click queued.
 */
package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalor.housekeeping.ui.IntroductionActivity;
import com.raltalor.housekeeping.ui.MainActivity;
import com.raltalor.housekeeping.ui.NewbieGuideActivity;
import com.raltalor.housekeeping.ui.RechargeListFragment;
import com.raltalor.housekeeping.ui.RechargePayActivity;
import com.raltalor.housekeeping.ui.ShareActivity;
import com.raltalor.housekeeping.ui.WebViewActivity;
import com.zongyou.library.util.storage.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs J26 (share), J27 (web pages and links in text) and J28 (introduction, newbie guide). */
public class PagesTest extends BackendTestBase {
    /**
     * The seeded user's mobile number, used as the login for both main-screen tests.
     */
    private static final String SEEDED = "13800138000";

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second follow on
        // the same activity sees the next screen it started, not this one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup runs the activity through create, start, resume and visible, so the returned
        // screen's views can be looked up at once.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Logs in, starts the app and opens the tab with that index. */
    private MainActivity mainOnTab(int tab) {
        login(SEEDED);
        MainActivity main = StartTest.startApp(true);
        // Idling the main looper after the click lets the tab switch and its fragment views be
        // created before the caller reads them.
        main.mTabHost.getTabWidget().getChildAt(tab).performClick();
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    private static ListView rechargeList(MainActivity main) {
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag(RechargeListFragment.class.getName());
        // Returns null while the fragment is not added or its view is not yet created, which lets
        // waitFor poll this until the list exists.
        return tab == null || tab.getView() == null ? null : (ListView) tab.getView().findViewById(android.R.id.list);
    }

    private static WebViewActivity openedPage(Activity from, String url) {
        WebViewActivity page = follow(from, WebViewActivity.class);
        WebView web = page.findViewById(R.id.webview);
        // The page must already have loaded the URL during setup, since only the last loaded URL
        // is compared.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return page;
    }

    @Test
    public void shareFromPersonalCentre() {
        MainActivity main = mainOnTab(3);
        main.findViewById(R.id.personl_share_container).performClick();
        ShareActivity share = follow(main, ShareActivity.class);
        share.findViewById(R.id.share_wechat).performClick();
        // no share service here: the stand-in reports an error
        waitFor("share result", () -> share.getString(R.string.share_failed).equals(ShadowToast.getTextOfLatestToast()));
        share.findViewById(R.id.title_right).performClick();
        openedPage(share, "http://wap.service-host.example/More/detail?code=10");
    }

    @Test
    public void helpAboutAndAgreementLinkOpenTheirPages() {
        MainActivity main = mainOnTab(3);
        main.findViewById(R.id.personl_help_container).performClick();
        WebViewActivity help = openedPage(main, "http://wap.repair-service.example/More/usehelp");
        WebView web = help.findViewById(R.id.webview);
        // Calling the chrome client's onReceivedTitle by hand acts as the page reporting its
        // title; the activity must copy it into its title bar.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "使用帮助");
        assertEquals("使用帮助", ((TextView) help.findViewById(R.id.title)).getText().toString());
        // a link inside the page stays in the page
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://wap.repair-service.example/More/faq"));
        assertEquals("http://wap.repair-service.example/More/faq", shadowOf(web).getLastLoadedUrl());
        // openedPage has already taken the help intent from main's queue, so this follow sees the
        // about page.
        main.findViewById(R.id.personl_about_container).performClick();
        openedPage(main, "http://wap.repair-service.example/More/aboutus");

        // the agreement link in the recharge screen's text
        main.mTabHost.getTabWidget().getChildAt(2).performClick();
        // The recharge list fills from a backend reply, so the test waits for at least one item
        // before clicking the first.
        waitFor("recharge options", () -> rechargeList(main) != null && rechargeList(main).getCount() > 0);
        shadowOf(rechargeList(main)).performItemClick(0);
        RechargePayActivity pay = follow(main, RechargePayActivity.class);
        TextView protocol = pay.findViewById(R.id.recharge_protocol_link);
        Spanned text = (Spanned) protocol.getText();
        // Clicking the first URLSpan of the spanned text is how a tap on the agreement link is
        // made here; the next line expects it to open WebViewActivity with the agreement URL.
        text.getSpans(0, text.length(), URLSpan.class)[0].onClick(protocol);
        openedPage(pay, "http://wap.service.example/More/usertreaty");
    }

    /** Nothing in the code opens IntroductionActivity; the guide opens only in the other flavour. */
    @Test
    public void introductionAndNewbieGuide() {
        // The screen is built directly from an intent carrying title and status extras; the
        // asserts check that title goes to the title bar and status to the introduction text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroductionActivity.class)
                .putExtra("title", "服务介绍").putExtra("status", "专业保洁，上门服务");
        IntroductionActivity intro = Robolectric.buildActivity(IntroductionActivity.class, intent).setup().get();
        assertEquals("服务介绍", ((TextView) intro.findViewById(R.id.title)).getText().toString());
        assertEquals("专业保洁，上门服务", ((TextView) intro.findViewById(R.id.introduction_text)).getText().toString());

        NewbieGuideActivity guide = Robolectric.buildActivity(NewbieGuideActivity.class).setup().get();
        // Starting is expected to open MainActivity, finish the guide and store false under
        // isfirst; getValue defaults to true, so a key never written fails the last assert.
        guide.findViewById(R.id.newbie_guide_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertFalse(PreferenceUtils.getValue(guide, "isfirst", true));
    }
}
