/*
 * Password login screen. The login button hands both fields to O2OService.login, the
 * forgot-password link opens ChangedPasswordActivity, and the title's left button switches to
 * LoginQuikActivity, carrying the typed mobile number. The trailing link text of the protocol
 * sentence at the bottom is coloured and tappable, and it opens the disclaimer page in
 * WebViewActivity.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.service.O2OService;
import com.zongyou.library.app.AppUtils;

public class LoginActivity extends BaseActivity implements BaseActivity.TitleListener, View.OnClickListener {
    private EditText mLoginMobile;
    private EditText mLoginPassword;
    private Button mLogin;
    private String mMobile;
    private String mPassword;
    private TextView ForgetPassword;
    private SpannableString spanText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        setTitleListener(this);
        mLoginMobile = (EditText) findViewById(R.id.login_mobile);
        // A mobile number passed in under "mobile" is pre-filled.
        mLoginMobile.setText(getIntent().getStringExtra("mobile"));
        mLoginMobile.requestFocus(mLoginMobile.length());
        mLoginPassword = (EditText) findViewById(R.id.login_pwd);
        mLogin = (Button) findViewById(R.id.login_btn);
        ForgetPassword = (TextView) findViewById(R.id.login_forget_pwd);
        ForgetPassword.setOnClickListener(this);
        mLogin.setOnClickListener(this);

        TextView protocolTextView = (TextView) findViewById(R.id.login_protocol);
        // The link text contains the app name and is inserted into the protocol sentence.
        String tempStr = getString(R.string.login_protocol_link, getString(R.string.app_name));
        spanText = new SpannableString(
                getString(R.string.login_protocol, tempStr));

        // The spans cover the last tempStr.length() characters, so they mark the link only if
        // login_protocol places it at the end. For example, a 30-character sentence with an
        // 8-character link gives a span from 22 to 30.
        spanText.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://wap.appservice.example/More/disclaimer");
                startActivity(intent);
            }
        }, spanText.length() - tempStr.length(), spanText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)),
                spanText.length() - tempStr.length(), spanText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        protocolTextView.setText(spanText);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any action so it does not stay over the next screen or
        // dialog.
        AppUtils.hideSoftInput(this);
        switch (v.getId()) {
            case R.id.login_btn:
                O2OService.login(getApplicationContext(), this, getSupportFragmentManager(),
                        mLoginMobile, mLoginPassword);
                break;
            case R.id.login_forget_pwd:
                Intent intent = new Intent(this, ChangedPasswordActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void setTitle(TextView title, ImageButton left, Button right) {
        title.setText(R.string.login_pwd);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.hideSoftInput(LoginActivity.this);
                Intent intent = new Intent(LoginActivity.this, LoginQuikActivity.class);
                // The typed number travels under the same "mobile" key that this screen reads in
                // onCreate.
                intent.putExtra("mobile", mLoginMobile.getText().toString());

                startActivity(intent);
                finishActivity();
            }
        });
    }
}
