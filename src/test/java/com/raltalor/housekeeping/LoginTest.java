/*
 * Covers quick login by SMS code, password login, password reset and registration against the test
 * backend. The codes sent are read from the backend's account store. Each flow types into fields
 * with type, builds the next plainly started screen with follow, and waits on the stored login
 * state. Checks made before any request, such as mobile format or code and password length, are
 * asserted straight after the tap. Server refusals are awaited through toast.
 */
package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.raltalor.housekeeping.model.UserInfo;
import com.raltalor.housekeeping.ui.ChangedPasswordActivity;
import com.raltalor.housekeeping.ui.LoginActivity;
import com.raltalor.housekeeping.ui.LoginQuikActivity;
import com.raltalor.housekeeping.ui.MainActivity;
import com.raltalor.housekeeping.ui.RegisterActivity;
import com.raltalor.housekeeping.ui.WebViewActivity;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Users;

/** Jobs J5 (quick login), J6 (password login) and J7 (register, reset password). */
public class LoginTest extends BackendTestBase {
    private static final String SEEDED = "13800138000"; // seed.json: password 123456

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * getNextStartedActivity consumes the intent, so each call sees the next one, and the class is
     * checked before the screen is built.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Waits for the toast with this text (requests answer on the main looper). */
    private static void toast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void quickLoginFromPersonalTabCreatesUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 3 sends a logged-out user to quick login.
        main.mTabHost.getTabWidget().getChildAt(3).performClick();
        LoginQuikActivity quick = follow(main, LoginQuikActivity.class);

        String mobile = "13912345678";
        type(quick, R.id.login_mobile, mobile);
        quick.findViewById(R.id.login_get_code).performClick();
        // The code that was sent appears in the backend's store, so the test reads it from there.
        waitFor("sms code", () -> backend.accounts.smsCode(mobile) != null);
        assertEquals(4, backend.accounts.smsCode(mobile).length());
        type(quick, R.id.login_code_edit, backend.accounts.smsCode(mobile));
        quick.findViewById(R.id.login_btn).performClick();
        waitFor("login", () -> O2OUtils.isLogin(app()));

        Users.User user = backend.users.byMobile(mobile);
        // The stored token must resolve to the same backend user, and the stored user info must
        // carry the mobile.
        assertEquals(user, backend.users.bySession(PreferenceUtils.getValue(app(), "logintoken", "")));
        assertEquals(mobile, PreferenceUtils.getObject(app(), UserInfo.class).mobile);
        // The push alias is buyer_ plus the user's id and is set after login, so it is awaited.
        waitFor("alias", () -> ("buyer_" + user.id).equals(JPushInterface.getAlias()));
        assertTrue(quick.isFinishing());
        assertNull("code is used once", backend.accounts.smsCode(mobile));
    }

    @Test
    public void quickLoginRefusesBadMobileShortCodeAndWrongCode() {
        LoginQuikActivity quick = Robolectric.buildActivity(LoginQuikActivity.class).setup().get();
        // Seven digits fail the mobile check on both the code button and the login button, before
        // any request.
        type(quick, R.id.login_mobile, "1234567");
        quick.findViewById(R.id.login_get_code).performClick();
        assertEquals(quick.getString(R.string.label_legal_mobile), ShadowToast.getTextOfLatestToast());
        quick.findViewById(R.id.login_btn).performClick();
        assertEquals(quick.getString(R.string.label_legal_mobile), ShadowToast.getTextOfLatestToast());

        String mobile = "13912345678";
        type(quick, R.id.login_mobile, mobile);
        quick.findViewById(R.id.login_get_code).performClick();
        waitFor("sms code", () -> backend.accounts.smsCode(mobile) != null);
        // A two-digit code fails the four-digit check locally.
        type(quick, R.id.login_code_edit, "12");
        quick.findViewById(R.id.login_btn).performClick();
        assertEquals(quick.getString(R.string.label_four_identify), ShadowToast.getTextOfLatestToast());

        String code = backend.accounts.smsCode(mobile);
        // Picks a four-digit code that differs from the real one, so the server must refuse it.
        type(quick, R.id.login_code_edit, code.equals("0000") ? "1111" : "0000");
        quick.findViewById(R.id.login_btn).performClick();
        toast("验证码错误");
        assertFalse(O2OUtils.isLogin(app()));
        // A refused quick login creates no user for that mobile.
        assertNull(backend.users.byMobile(mobile));
    }

    @Test
    public void passwordLoginFromQuickLogin() {
        LoginQuikActivity quick = Robolectric.buildActivity(LoginQuikActivity.class).setup().get();
        type(quick, R.id.login_mobile, SEEDED);
        // The title's right button moves to password login, and the typed mobile goes with it.
        quick.findViewById(R.id.title_right).performClick();
        LoginActivity login = follow(quick, LoginActivity.class);
        assertEquals(SEEDED, ((EditText) login.findViewById(R.id.login_mobile)).getText().toString());

        type(login, R.id.login_pwd, "123456");
        login.findViewById(R.id.login_btn).performClick();
        waitFor("login", () -> O2OUtils.isLogin(app()));
        assertEquals("体验用户", PreferenceUtils.getObject(app(), UserInfo.class).name);
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordLoginChecksAndLinks() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_mobile, SEEDED);
        // Five characters fail the six-to-twenty length check locally. Seven pass it, but the
        // password is wrong, so the server has to answer.
        type(login, R.id.login_pwd, "12345");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(login.getString(R.string.label_six_twenty_identify), ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_pwd, "1234567");
        login.findViewById(R.id.login_btn).performClick();
        toast("手机号或密码错误");
        assertFalse(O2OUtils.isLogin(app()));

        TextView protocol = login.findViewById(R.id.login_protocol);
        Spanned text = (Spanned) protocol.getText();
        // The protocol text's first clickable span opens the disclaimer page in the web view
        // screen.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(protocol);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/More/disclaimer"));
        // The left title button goes back to quick login.
        login.findViewById(R.id.title_left).performClick();
        assertEquals(LoginQuikActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgottenPasswordIsResetThenLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_pwd).performClick();
        ChangedPasswordActivity reset = follow(login, ChangedPasswordActivity.class);

        type(reset, R.id.login_mobile, SEEDED);
        reset.findViewById(R.id.get_identifying).performClick();
        waitFor("sms code", () -> backend.accounts.smsCode(SEEDED) != null);
        type(reset, R.id.identify_code_et, backend.accounts.smsCode(SEEDED));
        type(reset, R.id.input_pwd_et, "654321");
        type(reset, R.id.confirm_pwd_et, "654321");
        // On success the reset screen finishes and toasts. The new password then logs in on the
        // login screen that opened it.
        reset.findViewById(R.id.changed_btn).performClick();
        waitFor("reset", reset::isFinishing);
        assertEquals(reset.getString(R.string.label_changedpassword_success), ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_mobile, SEEDED);
        type(login, R.id.login_pwd, "654321");
        login.findViewById(R.id.login_btn).performClick();
        waitFor("login", () -> O2OUtils.isLogin(app()));
    }

    /**
     * No screen opens RegisterActivity in this flavour (quick login registers), so it starts here.
     * The code asked again after the countdown goes to the number now in the field.
     */
    @Test
    public void registerLogsInAndOpensMain() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String mobile = "15012345678";
        type(register, R.id.login_mobile, "15087654321"); // a slip, corrected once the countdown ends
        register.findViewById(R.id.get_identifying).performClick();
        waitFor("first sms code", () -> backend.accounts.smsCode("15087654321") != null);
        // Moves time on 61 seconds so the resend countdown has run out and the code button works
        // again.
        advance(61_000);
        type(register, R.id.login_mobile, mobile);
        register.findViewById(R.id.get_identifying).performClick();
        waitFor("sms code", () -> backend.accounts.smsCode(mobile) != null);
        type(register, R.id.identify_code_et, backend.accounts.smsCode(mobile));
        type(register, R.id.input_pwd_et, "abcdef");
        type(register, R.id.confirm_pwd_et, "abcdef");
        register.findViewById(R.id.register_bt).performClick();
        waitFor("register", () -> O2OUtils.isLogin(app()));
        assertEquals(MainActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // The backend keeps the password as typed, so it can be compared directly.
        assertEquals("abcdef", backend.users.byMobile(mobile).pwd);
        assertEquals(mobile, PreferenceUtils.getObject(app(), UserInfo.class).mobile);
    }

    @Test
    public void registerChecksCodePasswordsAndTakenMobile() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.login_mobile, SEEDED);
        // A six-digit code fails the four-digit check before anything is sent.
        type(register, R.id.identify_code_et, "123456");
        type(register, R.id.input_pwd_et, "abcdef");
        type(register, R.id.confirm_pwd_et, "abcdef");
        register.findViewById(R.id.register_bt).performClick();
        assertEquals(register.getString(R.string.label_four_identify), ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.get_identifying).performClick();
        waitFor("sms code", () -> backend.accounts.smsCode(SEEDED) != null);
        type(register, R.id.identify_code_et, backend.accounts.smsCode(SEEDED));
        // Three characters fail the length check. After that, a confirm that differs in one letter
        // fails the match check.
        type(register, R.id.input_pwd_et, "abc");
        register.findViewById(R.id.register_bt).performClick();
        assertEquals(register.getString(R.string.label_six_twenty_identify), ShadowToast.getTextOfLatestToast());
        type(register, R.id.input_pwd_et, "abcdeg");
        register.findViewById(R.id.register_bt).performClick();
        assertEquals(register.getString(R.string.label_no_match), ShadowToast.getTextOfLatestToast());

        type(register, R.id.input_pwd_et, "abcdef");
        register.findViewById(R.id.register_bt).performClick();
        // The server refuses the taken mobile, and the seeded password stays unchanged.
        toast("该手机号已注册");
        assertEquals("123456", backend.users.byMobile(SEEDED).pwd);
    }
}
