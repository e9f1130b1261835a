/*
 * Registers a new account by phone number. One tap sends a verification code to the entered mobile
 * number and starts a countdown on the code label; another tap validates all four inputs and then
 * posts the registration. Both click handlers read the edit fields into shared string fields. The
 * timer and the code-request listener are kept in fields so the inner MyCount can relabel the code
 * view and reattach the listener when the count ends. A successful registration stores the
 * returned user data, token and user id in preferences, opens the main screen and finishes this
 * one.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.graphics.Color;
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
import com.zongyou.library.app.IntentUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements BaseActivity.TitleListener {
	/**
	 * 注册界面，获取手机号码验证码，输入密码及确认密码
	 */
	private EditText mMobileNumber, mIdentifyNumber, mInputPassword,
			mConfirmPassword;
	private Button mRegisterBT;
	private TextView getIdentifyingTV;
	/**
	 * Both click handlers refill these from the inputs at the start of each tap, so the register
	 * check never relies on values read by an earlier code request.
	 */
	private String mobileNumber;
	private String identifyNumber;
	private String password;
	private String repassword;
	/**
	 * Created and started by the code-request handler, and started again by that request's success
	 * callback.
	 */
	private MyCount mCodeCountDownTimer;
	/**
	 * Kept in a field so MyCount.onFinish can put it back on the code label once the countdown
	 * ends.
	 */
	private View.OnClickListener getCodeListener;
	private Button mChangedBT;
	private TextView mContactCustomerServiceTV;
	/**
	 * Opaque white is the span colour MyCount applies to the label text, both while counting and
	 * after it finishes.
	 */
	int white = Color.argb(255, 255, 255, 255), gray = Color.argb(255, 137,
			137, 137);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitleListener(this);
		initView();
	}

	private void initView() {
		mMobileNumber = (EditText) findViewById(R.id.login_mobile);
		mIdentifyNumber = (EditText) findViewById(R.id.identify_code_et);
		mInputPassword = (EditText) findViewById(R.id.input_pwd_et);
		mConfirmPassword = (EditText) findViewById(R.id.confirm_pwd_et);
		getIdentifyingTV = (TextView) findViewById(R.id.get_identifying);
		mRegisterBT = (Button) findViewById(R.id.register_bt);
		mChangedBT = (Button) findViewById(R.id.changed_btn);
		mChangedBT.setVisibility(View.GONE);
		mContactCustomerServiceTV = (TextView) findViewById(R.id.contactcustomerservice_tv);

		// Dials the number saved under the service_tel preference, or an empty string if none was
		// saved; any exception from the dial is printed and swallowed, so the tap cannot crash the
		// screen.
		mContactCustomerServiceTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					IntentUtils.dial(RegisterActivity.this,
							PreferenceUtils.getValue(RegisterActivity.this,
									"service_tel", ""));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// An empty number is reported before a malformed one, and only a well-formed number starts
		// the countdown and the request.
		getCodeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.hideSoftInput(RegisterActivity.this);
				mobileNumber = mMobileNumber.getText().toString();
				identifyNumber = mIdentifyNumber.getText().toString();

				if (mobileNumber == null || mobileNumber.length() == 0) {
					ToastUtils.show(RegisterActivity.this,
							R.string.label_empty_mobile);
					mMobileNumber.requestFocus();
				} else if (!isMobileNO(mobileNumber)) {
					ToastUtils.show(RegisterActivity.this,
							R.string.label_legal_mobile);
					mMobileNumber.setSelection(mobileNumber.length());
					mMobileNumber.requestFocus();
				} else {
					// 61000 ms in 1000 ms steps: the first tick reports about 60999 ms left, which
					// onTick shows as (60). The timer starts before the network check, so it runs
					// even when no request is sent.
					mCodeCountDownTimer = new MyCount(61000, 1000);
					mCodeCountDownTimer.start();
					/**
					 * 接口：用户验证码获取接口
					 * 
					 * 参数：mobile = 手机号
					 */
					if (NetworkUtils.isNetworkAvaiable(RegisterActivity.this)) {
						CustomDialogFragment.show(
								RegisterActivity.this.getSupportFragmentManager(),
								R.string.msg_loading,
								RegisterActivity.class.getName());
						Map<String, String> params = new HashMap<String, String>();
						params.put("mobile", mobileNumber);
						// The request carries only the mobile number. On success the label is made
						// unclickable and the timer is started again; a failed request only closes
						// the loading dialog and leaves the countdown running.
						ApiUtils.post(getApplicationContext(),
								"https://api.housekeeping.example/wap/v1/user.mobileverify", params, null,
								new Response.Listener<Object>() {
									@Override
									public void onResponse(Object response) {
										CustomDialogFragment.dismissDialog();
										ToastUtils.show(
												RegisterActivity.this,
												R.string.label_send_success);
										getIdentifyingTV.setClickable(false);
										mCodeCountDownTimer.start();
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError error) {
										CustomDialogFragment.dismissDialog();
									}
								});
					} else {
						ToastUtils.show(RegisterActivity.this,
								R.string.msg_error_network);
					}
				}
			}
		};
		getIdentifyingTV.setOnClickListener(getCodeListener);
		// Checks stop at the first problem, showing a toast and focusing that field, with the
		// cursor moved to the end for format and length errors. The order is: mobile empty or
		// malformed, code empty or of the wrong length, password empty or outside 6 to 20
		// characters, confirmation empty or out of range, then a mismatch.
		mRegisterBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mobileNumber = mMobileNumber.getText().toString();
				identifyNumber = mIdentifyNumber.getText().toString();
				password = mInputPassword.getText().toString();
				repassword = mConfirmPassword.getText().toString();
				
				if (mobileNumber == null || mobileNumber.length() == 0) {
					ToastUtils.show(RegisterActivity.this,
							R.string.label_empty_mobile);
					mMobileNumber.requestFocus();
				} else if (!isMobileNO(mobileNumber)) {
					ToastUtils.show(RegisterActivity.this,
							R.string.label_legal_mobile);
					mMobileNumber.setSelection(mobileNumber.length());
					mMobileNumber.requestFocus();
				} else {
					if (identifyNumber == null || identifyNumber.length() == 0) {
						ToastUtils.show(RegisterActivity.this,
								R.string.label_empty_identify);
						mIdentifyNumber.requestFocus();
					} else {
						// The verification code must be exactly 4 characters in this flavour (as in
						// O2OService.login), 6 in the others.
						if (identifyNumber.length() != (BuildConfig.isXiuge ? 4 : 6)) {
							ToastUtils.show(RegisterActivity.this,
									BuildConfig.isXiuge ? R.string.label_four_identify : R.string.label_six_identify);
							mIdentifyNumber.setSelection(identifyNumber.length());
							mIdentifyNumber.requestFocus();
						} else {
							if (password == null || password.length() == 0) {
								ToastUtils.show(RegisterActivity.this,
										R.string.label_empty_password);
								mInputPassword.requestFocus();

							} else {
								// The bounds are inclusive: 6 and 20 characters pass, while 5 or
								// 21 fail.
								if (password.length() < 6
										|| password.length() > 20) {
									ToastUtils.show(RegisterActivity.this,
											R.string.label_six_twenty_identify);
									mInputPassword.setSelection(password
											.length());
									mInputPassword.requestFocus();
								} else {
									if (repassword == null
											|| repassword.length() == 0) {
										ToastUtils.show(RegisterActivity.this,
												R.string.label_empty_repassword);
										mConfirmPassword.requestFocus();
									} else {
										if (repassword.length() < 6
												|| repassword.length() > 20) {
											ToastUtils
													.show(RegisterActivity.this,
															R.string.label_six_twenty_identify);
											mConfirmPassword
													.setSelection(repassword
															.length());
											mConfirmPassword
													.requestFocus();
										} else {
											// compareTo returns 0 only for identical strings, so
											// any difference, including letter case, counts as a
											// mismatch.
											if (password.compareTo(repassword) != 0) {
												ToastUtils
														.show(RegisterActivity.this,
																R.string.label_no_match);
												mConfirmPassword
														.setSelection(repassword
																.length());
												mConfirmPassword
														.requestFocus();
											} else {
												/**
												 * 接口：用户注册接口
												 * 
												 * 参数：mobile = 手机号
												 *       verifyCode = 验证码
												 *       pwd = 密码
												 */
												AppUtils.hideSoftInput(RegisterActivity.this);
												if (NetworkUtils.isNetworkAvaiable(RegisterActivity.this)) {
													CustomDialogFragment.show(RegisterActivity.this.getSupportFragmentManager(), R.string.msg_loading, RegisterActivity.class.getName());
													Map<String, String> params = new HashMap<String, String>();
													params.put("mobile", mobileNumber);
													params.put("verifyCode", identifyNumber);
													params.put("pwd", password);
													// All four parameters go to the user.reg endpoint,
													// and the reply is parsed into UserResultInfo.
													params.put("type", "reg");
													ApiUtils.post(getApplicationContext(), "https://api.housekeeping.example/wap/v1/user.reg", params, UserResultInfo.class, new Response.Listener<UserResultInfo>() {
														@Override
														public void onResponse(UserResultInfo response) {
															CustomDialogFragment.dismissDialog();
															if (response != null) {

																// Only a success code signs the user in. Any other
																// code shows the server's message, and a null reply
																// shows the generic failure text.
																if (response.code == ResponseCode.SUCCESS.code) {
																	ToastUtils.show(
																			RegisterActivity.this,
																			R.string.label_register_success);
																	/**
																	 * 转变成登陆用户
																	 */
																	PreferenceUtils
																			.setObject(
																					RegisterActivity.this,
																					response.data);
																	PreferenceUtils.setObject(RegisterActivity.this, response.data.user);
																	PreferenceUtils
																			.setValue(
																					RegisterActivity.this,
																					"logintoken",
																					response.token);
																	// All of these preference writes finish before
																	// MainActivity is started.
																	PreferenceUtils.setValue(RegisterActivity.this, "userId", response.data.user.id);
																	
																	Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
																	RegisterActivity.this.startActivity(intent);
																	finishActivity();
																} else {
																	ToastUtils
																			.show(RegisterActivity.this,
																					response.msg);
																}
															} else {
																ToastUtils
																		.show(RegisterActivity.this,
																				R.string.label_register_fail);
															}
														}
													}, new Response.ErrorListener() {
														@Override
														public void onErrorResponse(VolleyError error) {
															// A transport failure only closes the dialog and
															// shows no message.
															CustomDialogFragment.dismissDialog();
														}
													});
												} else {
													ToastUtils.show(RegisterActivity.this, R.string.msg_error_network);
												}
											}
										}
									}
								}
							}
						}
					}
				}

			}

		});
	}

	/**
	 * 验证手机格式
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches requires the whole string to fit, so the number must have exactly 11 digits:
		// 13812345678 passes, 12812345678 fails on its second digit, and a 10- or 12-digit string
		// fails on length. Null or empty input returns false before the regex runs.
		String telRegex = "[1][3578]\\d{9}";// "[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}

	@Override
	public void setTitle(TextView titleText, ImageButton leftBtn,
			Button rightBtn) {
		titleText.setText(R.string.register);
	}

	/**
	 * Drives the code label during the wait: each tick shows the resend text with the remaining
	 * whole seconds, and the finish restores the request text and reattaches the request listener.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * The white span covers indices 0 to 5, the label's five characters. setOnClickListener
		 * also makes the view clickable again, undoing setClickable(false) from a successful
		 * request.
		 */
		@Override
		public void onFinish() {

			SpannableString rspanText = new SpannableString("获取验证码");
			rspanText.setSpan(new ForegroundColorSpan(white), 0, 5,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			getIdentifyingTV.setText(rspanText);
			getIdentifyingTV.setTextColor(Color.BLACK);
			getIdentifyingTV.setOnClickListener(getCodeListener);
		}

		/**
		 * Seconds come from integer division, so 59999 ms shows as (59). The span length is taken
		 * from the built string, so it covers the whole text whatever the number of digits.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			SpannableString ospanText = new SpannableString("重新发送" + " "
					+ "(" + millisUntilFinished / 1000 + ")");
			ospanText.setSpan(new ForegroundColorSpan(white), 0,
					ospanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			getIdentifyingTV.setText(ospanText);
		}
	}
}
