/*
 * Signs a user in with a mobile number and a texted code. onCreate fills the number from the
 * "mobile" extra and wires the login button, the get-code label, the customer-service link and a
 * tappable protocol line. Requesting a code checks the number and the network, then shows a
 * loading dialog, starts a countdown that keeps the label unclickable, and posts the number. A
 * request error stops the countdown and re-enables the label at once. The title's right button
 * opens the password screen with the typed number.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.result.BaseResult;
import com.raltalor.housekeeping.service.O2OService;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.app.AppUtils;
import com.zongyou.library.app.IntentUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.RegexUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginQuikActivity extends BaseActivity implements
		BaseActivity.TitleListener, View.OnClickListener {
	private EditText mMobileEditText;
	private EditText mCodeEditText;
	private TextView mGetCodeTextView;
	private SpannableString spanText;

	/**
	 * A new timer is made on every code request, and the error listener reads this field when it
	 * runs.
	 */
	private CodeCountDownTimer mCodeCountDownTimer; // 验证码时间控件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login_quik);

		setTitleListener(this);

		mMobileEditText = (EditText) findViewById(R.id.login_mobile);
		mMobileEditText.setText(getIntent().getStringExtra("mobile"));
		mMobileEditText.requestFocus(mMobileEditText.length());
		mViewFinder.find(R.id.login_btn).setOnClickListener(this);

		mCodeEditText = (EditText) mViewFinder.find(R.id.login_code_edit);
		mGetCodeTextView = (TextView) mViewFinder.find(R.id.login_get_code);
		mGetCodeTextView.setOnClickListener(this);
		mViewFinder.find(R.id.login_customer_service).setOnClickListener(this);
	
		TextView protocolTextView = (TextView) findViewById(R.id.login_protocol);
        // The span range assumes tempStr is at the very end of the formatted protocol text. For
        // example, with a 20-character text and a 6-character tempStr, both spans cover characters
        // 14 to 20.
        String tempStr = getString(R.string.login_protocol_link, getString(R.string.app_name));
        spanText = new SpannableString(getString(R.string.login_protocol, tempStr));
        spanText.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(LoginQuikActivity.this, WebViewActivity.class);
				intent.putExtra("url", "http://wap.repairshop.example/More/disclaimer");
				startActivity(intent);
			}
		}, spanText.length() - tempStr.length(), spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), spanText.length() - tempStr.length(), spanText.length(), 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolTextView.setText(spanText);
        // Without LinkMovementMethod, the TextView does not pass taps to the ClickableSpan.
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
	
		
		mMobileEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					O2OService.login(getApplicationContext(), LoginQuikActivity.this, getSupportFragmentManager(), mMobileEditText, mCodeEditText);
				}
				// Returning false leaves the editor's default handling of the action in place
				// after login is started.
				return false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		// 隐藏软键盘
		AppUtils.hideSoftInput(this);
		switch (view.getId()) {
		case R.id.login_btn: // 登录注册
			O2OService.login(getApplicationContext(), LoginQuikActivity.this, getSupportFragmentManager(), mMobileEditText, mCodeEditText);
			break;
		case R.id.login_get_code: // 获取验证码
			// 隐藏软键盘
			AppUtils.hideSoftInput(LoginQuikActivity.this);
			// On a bad number, the focus returns to the field with the cursor at the end, and the
			// return skips the code request.
			if (!RegexUtils.isValidMobileNo(mMobileEditText.getText().toString())) {
				ToastUtils.show(getApplicationContext(), R.string.label_legal_mobile);
				mMobileEditText.requestFocus();
				mMobileEditText.setSelection(mMobileEditText.getText().length());
				return;
			} else {
				if (NetworkUtils.isNetworkAvaiable(this)) {
					CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading, LoginQuikActivity.class.getName());
					// 开启倒计时
					mCodeCountDownTimer = new CodeCountDownTimer(61000, 1000);
					mCodeCountDownTimer.start();
					// This stays unclickable until onFinish runs, which blocks repeated code
					// requests while the countdown is running.
					mGetCodeTextView.setClickable(false);
					// 发送验证码请求
					Map<String, String> params = new HashMap<String, String>(1);
					params.put("mobile", mMobileEditText.getText().toString());
					ApiUtils.post(getApplicationContext(), "http://api.repairshop.example/wap/v1/user.mobileverify", params, BaseResult.class, new Response.Listener<BaseResult>() {
						@Override
						public void onResponse(BaseResult result) {
							CustomDialogFragment.dismissDialog();
							// The success toast depends on checkResponse, but the countdown keeps
							// running whatever the reply holds.
							if (O2OUtils.checkResponse(getApplicationContext(), result)) {
								ToastUtils.show(getApplicationContext(),
										R.string.label_send_success);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							CustomDialogFragment.dismissDialog();
							// cancel() does not call onFinish on a CountDownTimer, so it is called
							// here to restore the label, its colour and its clickability at once.
							mCodeCountDownTimer.cancel();
							mCodeCountDownTimer.onFinish();
							ToastUtils.show(getApplicationContext(), R.string.msg_error_code);
						}
					});
					// The network branch breaks here. With no network only a toast is shown and
					// the case ends at the break below.
					break;
				} else {
					ToastUtils.show(getApplicationContext(), R.string.msg_error_network);
				}
			}
			break;	
		case R.id.login_customer_service: // 联系客服
			try {
				// The number comes from the stored "service_tel" value, or "" if none is stored.
				// Any exception is printed, so a failed dial leaves the screen open.
				IntentUtils.dial(LoginQuikActivity.this,
						PreferenceUtils
								.getValue(LoginQuikActivity.this, "service_tel", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * This is an inner class, so it reaches this activity's mGetCodeTextView and its white field.
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mGetCodeTextView.setText(R.string.lable_get_identifying);
			mGetCodeTextView.setTextColor(white);
			mGetCodeTextView.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			SpannableString s = new SpannableString("重新发送 ("
					+ (millisUntilFinished / 1000) + ")");
			s.setSpan(new ForegroundColorSpan(white), 0, s.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			mGetCodeTextView.setText(s);
		}
	}

	@Override
	public void setTitle(TextView titleTextView, ImageButton leftImageButton, Button rightButton) {
		leftImageButton.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.login_quik);

		rightButton.setText(R.string.login_pwd);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppUtils.hideSoftInput(LoginQuikActivity.this);
				Intent intent = new Intent(LoginQuikActivity.this, LoginActivity.class);
				// The typed number goes in the same "mobile" extra that onCreate reads, so it is
				// carried over when switching screens.
				intent.putExtra("mobile", mMobileEditText.getText().toString());
				startActivity(intent);
				finishActivity();
			}
		});
	}

	/**
	 * This is set when the activity is constructed, before onCreate, so the timer can read it even
	 * though it is declared last.
	 */
	int white = Color.argb(0xff, 0xff, 0xff, 0xff);
	
	int gray = Color.argb(0xff, 0x89, 0x89, 0x89);
}
