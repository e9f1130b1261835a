/*
 * Lets a user reset their password by phone, using a verification code sent to that phone and a
 * new password typed twice. initView wires three click handlers: one dials customer service, one
 * requests a code, and one submits the change. The two network handlers copy the input fields into
 * shared String fields and validate them in a fixed order, stopping at the first failure. They
 * then post through ApiUtils behind a loading dialog that every callback dismisses. The inner
 * MyCount timer relabels the code-request TextView each second; when it ends, it restores the
 * label and re-attaches getCodeListener.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.BuildConfig;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.hand.ResponseCode;
import com.raltalor.housekeeping.model.result.UserResultInfo;
import com.raltalor.housekeeping.util.ApiUtils;
import com.zongyou.library.app.AppUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码
 * 
 */
public class ChangedPasswordActivity extends BaseActivity implements BaseActivity.TitleListener {
    private EditText mMobileNumber;
    private EditText mIdentifyNumber;
    private EditText mInputPassword;
    private EditText mConfirmPassword;
    private Button mRegisterBT;
    private Button mChangedBT;
    private TextView mGetIdentifyingTV;
    private TextView mContactCustomerServiceTV;
    /**
     * Created anew on each code request; its callbacks rewrite mGetIdentifyingTV.
     */
    private MyCount mCountDown;
    /**
     * Kept in a field so MyCount.onFinish can re-attach this same handler once the countdown ends.
     */
    private View.OnClickListener getCodeListener;
    /**
     * ARGB colors for the code label: gray spans the countdown text and white spans the restored
     * label.
     */
    int white = Color.argb(255, 255, 255, 255);
    int gray = Color.argb(255, 137, 137, 137);

    /**
     * Filled from the EditTexts at the start of each click handler, so they always hold what was
     * typed at the latest click.
     */
    private String mobileNumber, identifyNumber, password, repassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        setTitleListener(this);

        initView();
    }

    private void initView() {

        mMobileNumber = (EditText) findViewById(R.id.login_mobile);
        mIdentifyNumber = (EditText) findViewById(R.id.identify_code_et);
        mInputPassword = (EditText) findViewById(R.id.input_pwd_et);
        mConfirmPassword = (EditText) findViewById(R.id.confirm_pwd_et);
        mGetIdentifyingTV = (TextView) findViewById(R.id.get_identifying);
        mRegisterBT = (Button) findViewById(R.id.register_bt);
        // The layout carries a register button; it is hidden here and mChangedBT submits instead.
        mRegisterBT.setVisibility(View.GONE);
        mChangedBT = (Button) findViewById(R.id.changed_btn);
        mContactCustomerServiceTV = (TextView) findViewById(R.id.contactcustomerservice_tv);

        // 联系客服
        mContactCustomerServiceTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000-000-000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // 获取验证码
        getCodeListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before any toast or loading dialog appears.
                AppUtils.hideSoftInput(ChangedPasswordActivity.this);

                mobileNumber = mMobileNumber.getText().toString();
                identifyNumber = mIdentifyNumber.getText().toString();

                // An empty field stops here with its own message, before the format check runs.
                if (mobileNumber == null || mobileNumber.length() == 0) {
                    ToastUtils.show(getApplicationContext(), R.string.label_empty_mobile);
                    mMobileNumber.requestFocus();
                    return;
                }

                // On a bad format the cursor moves to the end of the text and focus returns to the
                // field, so the user can correct it in place.
                if (!isMobileNO(mobileNumber)) {
                    ToastUtils.show(getApplicationContext(), R.string.label_legal_mobile);
                    mMobileNumber.setSelection(mobileNumber.length());
                    mMobileNumber.requestFocus();
                } else {
                    // 61000 ms in 1000 ms steps gives about a minute of countdown. It starts
                    // before the network check, so the label counts down even when no request is
                    // sent.
                    mCountDown = new MyCount(61000, 1000);
                    mCountDown.start();

                    if (NetworkUtils.isNetworkAvaiable(ChangedPasswordActivity.this)) {
                        CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading, ChangedPasswordActivity.class.getName());

                        Map<String, String> map = new HashMap<String, String>();
                        // Only the phone number is sent to request a code.
                        map.put("mobile", mobileNumber);

                        ApiUtils.post(getApplicationContext(),"http://api.service.example/wap/v1/user.mobileverify", map, null,
                                new Response.Listener<Object>() {
                                    @Override
                                    public void onResponse(Object response) {
                                        // The response body is never read, because no result class
                                        // is passed to ApiUtils.post.
                                        CustomDialogFragment.dismissDialog();
                                        ToastUtils.show(getApplicationContext(), R.string.label_send_success);
                                        // Blocks taps until MyCount.onFinish sets the listener
                                        // again, which makes the view clickable once more.
                                        mGetIdentifyingTV.setClickable(false);
                                        mCountDown.start();
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A failed request only closes the dialog and shows no
                                        // message.
                                        CustomDialogFragment.dismissDialog();
                                    }
                                });
                    } else {
                        ToastUtils.show(getApplicationContext(), R.string.msg_error_network);
                    }
                }
            }
        };
        mGetIdentifyingTV.setOnClickListener(getCodeListener);

        // 修改
        mChangedBT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mobileNumber = mMobileNumber.getText().toString();
                identifyNumber = mIdentifyNumber.getText().toString();
                password = mInputPassword.getText().toString();
                repassword = mConfirmPassword.getText().toString();

                // Checks run in this order: phone empty, phone format, code empty, code length,
                // password empty, password length, confirmation empty, confirmation length, then
                // match. Each failure shows one message and focuses one field, and the request
                // goes out only when all of them pass.
                if (mobileNumber == null || mobileNumber.length() == 0) {
                    ToastUtils.show(getApplicationContext(), R.string.label_empty_mobile);
                    mMobileNumber.requestFocus();
                    return;
                }

                if (!isMobileNO(mobileNumber)) {
                    ToastUtils.show(getApplicationContext(), R.string.label_legal_mobile);
                    mMobileNumber.setSelection(mobileNumber.length());
                    mMobileNumber.requestFocus();
                } else if (identifyNumber == null || identifyNumber.length() == 0) {
                    ToastUtils.show(getApplicationContext(), R.string.label_empty_identify);
                    mIdentifyNumber.requestFocus();
                } else if (identifyNumber.length() != (BuildConfig.isXiuge ? 4 : 6)) {
                    ToastUtils.show(getApplicationContext(), BuildConfig.isXiuge ? R.string.label_four_identify : R.string.label_six_identify);
                    mIdentifyNumber.setSelection(identifyNumber.length());
                    mIdentifyNumber.requestFocus();
                } else if (password == null || password.length() == 0) {
                    ToastUtils.show(getApplicationContext(), R.string.label_empty_password);
                    mInputPassword.requestFocus();
                } else if (password.length() < 6 || password.length() > 20) {
                    ToastUtils.show(getApplicationContext(), R.string.label_six_twenty_identify);
                    mInputPassword.setSelection(password.length());
                    mInputPassword.requestFocus();
                } else if (repassword == null || repassword.length() == 0) {
                    ToastUtils.show(getApplicationContext(), R.string.label_empty_repassword);
                    mConfirmPassword.requestFocus();
                } else if (repassword.length() < 6 || repassword.length() > 20) {
                    ToastUtils.show(getApplicationContext(), R.string.label_six_twenty_identify);
                    mConfirmPassword.setSelection(repassword.length());
                    mConfirmPassword.requestFocus();
                } else if (password.compareTo(repassword) != 0) {
                    ToastUtils.show(getApplicationContext(), R.string.label_no_match);
                    mConfirmPassword.setSelection(repassword.length());
                    mInputPassword.requestFocus();
                } else {
                    if (NetworkUtils.isNetworkAvaiable(ChangedPasswordActivity.this)) {
                        CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading, ChangedPasswordActivity.class.getName());

                        // Sends the phone, code and new password; the reply is parsed into
                        // UserResultInfo.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("mobile", mobileNumber);
                        map.put("verifyCode", identifyNumber);
                        map.put("pwd", password);

                        ApiUtils.post(getApplicationContext(),"https://api.service.example/wap/v1/user.reg", map, UserResultInfo.class,
                                new Response.Listener<UserResultInfo>() {
                                    @Override
                                    public void onResponse(UserResultInfo response) {
                                        if (response != null) {
                                            // Only ResponseCode.SUCCESS counts as success; any
                                            // other code shows the server's msg text.
                                            if (response.code == ResponseCode.SUCCESS.code) {
                                                CustomDialogFragment.dismissDialog();
                                                ToastUtils.show(getApplicationContext(), R.string.label_changedpassword_success);
                                                // Stores the returned UserResultInfo through
                                                // PreferenceUtils before closing the screen.
                                                PreferenceUtils.setObject(ChangedPasswordActivity.this,response);
                                                finish();
                                            } else {
                                                CustomDialogFragment.dismissDialog();
                                                ToastUtils.show(getApplicationContext(), response.msg);
                                            }
                                        } else {
                                            // A null parsed response shows the generic failure
                                            // message.
                                            CustomDialogFragment.dismissDialog();
                                            ToastUtils.show(getApplicationContext(), R.string.label_change_fail);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        CustomDialogFragment.dismissDialog();
                                    }
                                });
                    } else {
                        ToastUtils.show(getApplicationContext(), R.string.msg_error_network);
                    }
                }
            }
        });
    }

    /** 正则表达式判断手机号码是否合法 */
    public static boolean isMobileNO(String mobiles) {
        // Requires exactly 11 digits: a leading 1, then 3, 5, 7 or 8, then nine more digits.
        // matches() must cover the whole string, so "13812345678" passes, while "12812345678" and
        // any 12-digit string fail. An empty or null input returns false before the regex runs.
        String telRegex = "[1][3578]\\d{9}";
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    @Override
    public void setTitle(TextView title, ImageButton left, Button right) {
        // Only the title text is set; the left and right buttons are left as BaseActivity provides
        // them.
        title.setText(R.string.label_change_password);
    }

    /* 定义一个倒计时的内部类 */
    class MyCount extends CountDownTimer {
        /**
         * The total length and the tick interval are both in milliseconds.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label "获取验证码"; the span 0 to 5 covers all five characters.
            SpannableString rspanText = new SpannableString("获取验证码");
            rspanText.setSpan(new ForegroundColorSpan(white), 0, 5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mGetIdentifyingTV.setText(rspanText);
            mGetIdentifyingTV.setTextColor(Color.BLACK);
            // Re-attaching the listener also makes the view clickable again, undoing
            // setClickable(false) from the send-success callback.
            mGetIdentifyingTV.setOnClickListener(getCodeListener);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds: 45500 ms remaining shows "重新发送 (45 )".
            SpannableString ospanText = new SpannableString("重新发送 (" + millisUntilFinished
                    / 1000 + " )");
            ospanText.setSpan(new ForegroundColorSpan(gray), 0,
                    ospanText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mGetIdentifyingTV.setText(ospanText);
        }

    }
}
