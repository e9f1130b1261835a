/*
 * Checks the personal centre tab and the my-account screen against the test backend, starting the
 * app as a user would. start builds the splash screen, waits until its config is stored, moves the
 * clock past the splash and builds the main screen from the intent the splash started. The tests
 * then log in the seeded user, open the tab and assert what the views show and what the backend's
 * user record holds after feedback, logout, an upgrade offer and a name and avatar change. The
 * avatar test sets the oss.root property to a temporary folder so uploaded files can be found
 * there, and clears it at the end.
 */
package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raltalor.housekeeping.model.OSSInfo;
import com.raltalor.housekeeping.ui.FeedbackActivity;
import com.raltalor.housekeeping.ui.LoadingActivity;
import com.raltalor.housekeeping.ui.LoginQuikActivity;
import com.raltalor.housekeeping.ui.MainActivity;
import com.raltalor.housekeeping.ui.MyAccountActivity;
import com.raltalor.housekeeping.ui.WebViewActivity;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Users;

/** Jobs J8 (personal centre, feedback) and J9 (my account). */
public class PersonalCenterTest extends BackendTestBase {
    private static final String SEEDED = "13800138000"; // seed.json: 体验用户, balance 500

    /**
     * A fresh folder per test holds the picked photo and the stored uploads; JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's start: the splash loads the config, then opens the main screen. */
    private static ActivityController<MainActivity> start() {
        // The splash is built only to run the app's start; its next started intent becomes the
        // main screen's intent.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // the OSS settings are the last part of the config that app.init stores
        waitFor("config", () -> PreferenceUtils.getObject(app(), OSSInfo.class).bucket != null);
        // advance(3000) moves the clock on by 3000 ms so the splash's delayed start of the main
        // screen runs.
        advance(3000);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
    }

    private static void personalTab(MainActivity main) {
        // Tab 3 is the personal centre; idle lets the switch take effect before views are read.
        main.mTabHost.getTabWidget().getChildAt(3).performClick();
        idle();
    }

    /** Runs what is queued on the main looper (dialog buttons post their clicks there). */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void personalCentreShowsAccountSendsFeedbackAndLogsOut() {
        MainActivity main = start().get();
        login(SEEDED);
        personalTab(main);
        // The balance arrives from the backend after login, so the test waits for 500.00 rather
        // than asserting at once.
        waitFor("balance", () -> text(main, R.id.personal_balance).contains("500.00"));
        assertEquals("体验用户", text(main, R.id.personal_name));
        assertEquals(SEEDED, text(main, R.id.personal_mobile));
        waitFor("unread welcome message", () -> main.findViewById(R.id.iv_new_msg).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.personl_help_container).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        // Only the end of the url extra is checked, leaving the host part free.
        assertTrue(help.getStringExtra("url").endsWith("/More/usehelp"));
        main.findViewById(R.id.personl_update_container).performClick();
        // With the seed's own version the update check reports that this is the latest one.
        assertEquals(main.getString(R.string.msg_success_version_last), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.personal_feedback_ll).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content_et)).setText(" 希望增加夜间服务 ");
        feedback.findViewById(R.id.feedback_send_btn).performClick();
        waitFor("feedback sent", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("希望增加夜间服务"), backend.users.byMobile(SEEDED).feedback);

        // The login token is read before logout so the test can check that the backend ended that
        // session.
        String token = PreferenceUtils.getValue(app(), "logintoken", "");
        main.findViewById(R.id.personal_logout).performClick();
        // The confirm click is posted to the main looper, hence idle before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(O2OUtils.isLogin(app()));
        waitFor("session ended", () -> backend.users.bySession(token) == null);
        // After logout the main screen is back on the home tab, and opening the personal tab again
        // starts LoginQuikActivity instead.
        assertEquals(0, main.mTabHost.getCurrentTab());
        assertEquals(main.getString(R.string.app_name), text(main, R.id.title)); // the home's title bar
        personalTab(main);
        assertEquals(LoginQuikActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upgradeCheckOffersNewerVersion() {
        // The seed's version entry is changed before the app starts, so the start's version check
        // sees code 19 and name 1.1 and offers them.
        JsonObject version = backend.seed.getAsJsonObject("version");
        version.addProperty("code", 19);
        version.addProperty("name", "1.1");
        version.addProperty("info", "修复已知问题");
        MainActivity main = start().get();
        // The offer is found among all shown dialogs by its info message rather than taken as the
        // latest dialog.
        Dialog offered = ShadowDialog.getShownDialogs().stream() // the main screen offers it at once
                .filter(d -> "修复已知问题".contentEquals(shadowOf((AlertDialog) d).getMessage())).findFirst().get();
        offered.onBackPressed();
        assertFalse("an optional upgrade can be put off", offered.isShowing());
        login(SEEDED);
        personalTab(main);
        // A manual check from the tab shows the same offer again, cancelable, and accepting it
        // queues a download.
        main.findViewById(R.id.personl_update_container).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // The query must return exactly one row, whose URI is the seed's downUrl; moveToNext
        // returning false rules out a second download.
        try (Cursor queued = downloads.query(new DownloadManager.Query())) {
            assertTrue(queued.moveToFirst());
            assertEquals(version.get("downUrl").getAsString(),
                    queued.getString(queued.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));
            assertFalse(queued.moveToNext());
        }
    }

    @Test
    public void myAccountSavesNameAndUploadedAvatar() throws Exception {
        // Uploads are expected under this folder so the stored file can be checked; the finally
        // block clears the property for later tests.
        System.setProperty("oss.root", folder.getRoot().getPath());
        try {
            ActivityController<MainActivity> mainController = start();
            MainActivity main = mainController.get();
            login(SEEDED);
            personalTab(main);
            waitFor("balance", () -> text(main, R.id.personal_balance).contains("500.00"));
            // Raising the balance on the backend after the centre showed 500 proves the account
            // screen fetches it afresh, hence the wait for 520.
            backend.users.byMobile(SEEDED).balance = 520; // a recharge meanwhile
            main.findViewById(R.id.personal_container).performClick();
            ActivityController<MyAccountActivity> accountController = Robolectric.buildActivity(MyAccountActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup();
            MyAccountActivity account = accountController.get();
            assertEquals("体验用户", text(account, R.id.account_name));
            waitFor("fresh balance", () -> text(account, R.id.account_balance).contains("520"));

            ((EditText) account.findViewById(R.id.account_name)).setText("王");
            account.findViewById(R.id.account_save).performClick();
            // A one-character name is refused with the label_nickname toast.
            assertEquals(account.getString(R.string.label_nickname), ShadowToast.getTextOfLatestToast());

            ((EditText) account.findViewById(R.id.account_name)).setText("王阿姨"); // typed before the picture is picked
            account.findViewById(R.id.logo).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            // The album choice starts a GET_CONTENT request for a result, which the test answers
            // with a 400 by 300 JPEG written to the temporary folder.
            popup.getContentView().findViewById(R.id.photo_album).performClick();
            Intent gallery = shadowOf(account).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
            File photo = folder.newFile("photo.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            shadowOf(account).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            // Pausing and resuming acts as the return from the gallery; the name typed earlier
            // must survive it.
            accountController.pause().resume(); // back from the gallery
            assertEquals("王阿姨", text(account, R.id.account_name));
            ((EditText) account.findViewById(R.id.account_name)).setText("王");
            // Counting toasts first lets the wait notice a new toast even though its text equals
            // the earlier refusal.
            int toasts = ShadowToast.shownToastCount();
            account.findViewById(R.id.account_save).performClick(); // uploads, then refuses the name
            waitFor("name refused", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals(account.getString(R.string.label_nickname), ShadowToast.getTextOfLatestToast());
            // The loading fragment, tagged with MyAccountActivity's class name, must be gone after
            // the refusal.
            assertNull("no loading left open", account.getSupportFragmentManager().findFragmentByTag(MyAccountActivity.class.getName()));
            ((EditText) account.findViewById(R.id.account_name)).setText("王阿姨");
            account.findViewById(R.id.account_save).performClick();
            waitFor("saved", account::isFinishing);
            Users.User user = backend.users.byMobile(SEEDED);
            assertEquals("王阿姨", user.name);
            String prefix = "http://oss.o2o.example/o2o-images/";
            assertTrue(user.avatar, user.avatar.startsWith(prefix));
            // The part of the avatar URL after the prefix is the stored file's path under
            // o2o-images in the temporary folder.
            File stored = new File(folder.getRoot(), "o2o-images/" + user.avatar.substring(prefix.length()));
            assertTrue(stored.isFile());

            // Resuming the main screen refreshes the centre, which must show the saved name.
            mainController.pause().resume();
            assertEquals("王阿姨", text(main, R.id.personal_name));
            // the centre's view shows the stored upload, served back (its loader answers in 100 ms batches)
            ImageView head = main.findViewById(R.id.headportrait);
            // Each poll advances the clock by 100 ms so the image loader can deliver the bitmap.
            waitFor("avatar", () -> { advance(100); return ((BitmapDrawable) head.getDrawable()).getBitmap() != null; });
            // Robolectric describes a decoded bitmap by its source, so a description with the
            // stored file's byte count ties the shown avatar to the upload.
            assertTrue(shadowOf(((BitmapDrawable) head.getDrawable()).getBitmap()).getDescription()
                    .startsWith("Bitmap for " + stored.length() + " bytes"));
        } finally {
            System.clearProperty("oss.root");
        }
    }
}
