/*
 * Shows the recharge screen for the promotion passed in the "data" extra, builds one selectable
 * row for each payment method in the stored ConfigInfo, and starts payment when the buy button is
 * pressed. onClick checks the protocol box, the optional reference mobile and the selected row,
 * then posts the order. By paymentType, the reply goes either to the WeChat SDK through wechatPay
 * or to O2OService.alipay along with mHandler. The WeChat outcome comes back as a broadcast, which
 * PayBroadCastReceiver turns into the same what-30 AliPayResult message that mHandler handles. On
 * status "9000" the handler raises the stored balance and opens RechargePayResultActivity. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.raltalor.housekeeping.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.alipay.AliPayResult;
import com.raltalor.housekeeping.model.ConfigInfo;
import com.raltalor.housekeeping.model.PayMent;
import com.raltalor.housekeeping.model.PromotionInfo;
import com.raltalor.housekeeping.model.UserInfo;
import com.raltalor.housekeeping.model.WeixinPayRequest;
import com.raltalor.housekeeping.model.request.RechargePayRequestInfo;
import com.raltalor.housekeeping.model.result.PayLogResultInfo;
import com.raltalor.housekeeping.service.O2OService;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.raltalor.housekeeping.util.WebViewURLSpan;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.RegexUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class RechargePayActivity extends BaseActivity implements
        BaseActivity.TitleListener, View.OnClickListener {

    /**
     * Loaded from preferences in onCreate; the handler updates its balance and writes it back
     * after a payment.
     */
    private UserInfo mUser;
    /**
     * Read from the "data" extra that RechargeListFragment puts on the intent.
     */
    private PromotionInfo mPromotionInfo;
    private ConfigInfo mConfigInfo;
    private CheckBox mProtocolCheckBox;
    private EditText mReferenceMobileEditText;
    IWXAPI api;
    PayBroadCastReceiver payBroadCastReceiver;
    /**
     * Created with the no-argument Handler constructor, so messages run on the thread that builds
     * the activity, which is the main thread. Only what == 30 is acted on.
     */
    Handler mHandler = new Handler(){
             @Override
            public void handleMessage(Message msg) {
                 super.handleMessage(msg);
                 switch (msg.what) {
                     case 30:
                         AliPayResult payResult = (AliPayResult) msg.obj;
                         String resultStatus = payResult.getResultStatus();

                         // Only status "9000" credits the balance; any other status shows the
                         // result text from the AliPayResult instead.
                         if (TextUtils.equals(resultStatus, "9000")) {
                        	 // An empty stored balance counts as 0, and the promotion's
                        	 // conditionLimit is added as a double. For example, "100.5" plus 200
                        	 // becomes "300.5".
                        	 mUser.balance = String.valueOf((TextUtils.isEmpty(mUser.balance) ? 0 : Double.valueOf(mUser.balance)) + Double.valueOf(mPromotionInfo.conditionLimit));
     						 // Saving the user object makes later reads of UserInfo from
     						 // preferences see the new balance.
     						 PreferenceUtils.setObject(getApplicationContext(), mUser);
                             ToastUtils.show(RechargePayActivity.this, R.string.msg_success_pay);
         					 Intent data = new Intent(RechargePayActivity.this, RechargePayResultActivity.class);
         					 data.putExtra("mobile", mUser.mobile);
         					 // The result screen reads the same "mobile" and "data" extras.
         					 data.putExtra("data", (Parcelable) mPromotionInfo);
         					 startActivity(data);
         					 finishActivity();
                         } else {
                             ToastUtils.show(RechargePayActivity.this, payResult.getResult());
                         }
                         break;
                     }
             }
        };

    @Override
    protected void onDestroy() {
    	unregisterReceiver(payBroadCastReceiver);
    	super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_pay);
        setTitleListener(this);
        // The user is loaded before initView, which reads mobile and balance from it.
        mUser = PreferenceUtils.getObject(getApplicationContext(), UserInfo.class);
        mPromotionInfo = getIntent().getParcelableExtra("data");
        initView();
        //wechat
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        // The app id has to be registered with the IWXAPI before requests are sent through it.
        api.registerApp("YOUR_WEIXIN_APP_ID");

        payBroadCastReceiver = new PayBroadCastReceiver();
        // The broadcast action this receiver listens for; the WeChat result has to arrive under
        // this same action string to reach mHandler.
        IntentFilter intentFilter = new IntentFilter("com.raltalor.housekeeping.activity.WXPAY_RECEIVED");
        registerReceiver(payBroadCastReceiver, intentFilter);
    }

    /**
     * Fills the account, balance, reference-mobile label, amount, gift and protocol texts, then
     * adds one payment row for each configured payment. Several labels color only their trailing
     * argument by measuring from the end of the formatted string.
     */
    private void initView() {
        mReferenceMobileEditText = mViewFinder
                .find(R.id.recharge_reference_mobile);
        setViewText(R.id.recharge_account,
                getString(R.string.recharge_account, mUser.mobile));
        String balanceValue = !TextUtils.isEmpty(mUser.balance) ? mUser.balance : "0.00";
        SpannableString balance = new SpannableString(getString(
                R.string.recharge_balance, balanceValue));
        // The offsets assume the formatted balance text ends with exactly one character after the
        // value. For example, with a 20-character text and the value "12.50", start is 20 - 5 - 1
        // = 14 and end is 19, so indices 14 to 18 are colored.
        int start = balance.length() - balanceValue.length() - 1;
        int end = balance.length() - 1;
        balance.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.textColorPrice)), start, end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setViewText(R.id.recharge_balance, balance);
        String hintStr = getString(R.string.recharge_optional);
        SpannableString reference = new SpannableString(getString(
                R.string.recharge_reference_mobile, hintStr));
        // The optional hint sits at the very end of the label, so its span runs from the hint's
        // length back from the end up to the end.
        start = reference.length() - hintStr.length();
        end = reference.length();
        reference.setSpan(
                new AbsoluteSizeSpan(getResources().getDimensionPixelSize(
                        R.dimen.text_size)), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        reference.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.shallow_gray_text)), start, end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setViewText(R.id.recharge_reference_label, reference);
        hintStr = getString(R.string.recharge_money_arg,
                String.valueOf(mPromotionInfo.conditionLimit), mPromotionInfo.name);
        SpannableString money = new SpannableString(getString(
                R.string.recharge_money, hintStr));
        start = money.length() - hintStr.length();
        end = money.length();
        money.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.textColorPrice)), start, end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setViewText(R.id.recharge_money, money);
        setViewText(R.id.recharge_service_give, getString(
                R.string.recharge_service_give,
                String.valueOf(mPromotionInfo.conditionLimit), String.valueOf(mPromotionInfo.conditionCount)));
        TextView protocolTV = mViewFinder.find(R.id.recharge_protocol_link);
        SpannableString protocol = new SpannableString(getString(
                R.string.recharge_check_ok,
                getString(R.string.recharge_protocol)));
        // The protocol name is placed at the end of the check-ok text, so the link, color and
        // underline cover just that name.
        start = protocol.length() - getString(R.string.recharge_protocol).length();
        end = protocol.length();
        protocol.setSpan(new WebViewURLSpan("http://wap.service.example/More/usertreaty"), start, end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        protocol.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.colorPrimary)), start, end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        protocol.setSpan(new UnderlineSpan(), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolTV.setText(protocol);
        // Without a LinkMovementMethod, taps on the WebViewURLSpan would not reach the span.
        protocolTV.setMovementMethod(new LinkMovementMethod());
        mProtocolCheckBox = mViewFinder.find(R.id.recharge_protocol_checkbox);
        mViewFinder.find(R.id.recharge_buy).setOnClickListener(this);
        LinearLayout payContainer = mViewFinder
                .find(R.id.recharge_pay_container);
        mConfigInfo = PreferenceUtils.getObject(getApplicationContext(),
                ConfigInfo.class);
        LayoutInflater layoutInflater = getLayoutInflater();
        if (!ArraysUtils.isEmpty(mConfigInfo.payments)) {
            int size = mConfigInfo.payments.size();
            for (int i = 0; i < size; i++) {
                // The layout of item_pay is used by child position: 0 is the icon, 1 is the name
                // and 2 is the check image.
                ViewGroup payType = (ViewGroup) layoutInflater.inflate(
                        R.layout.item_pay, payContainer, false);
                ImageView payImageView = (ImageView) payType.getChildAt(0);
                PayMent payMent = mConfigInfo.payments.get(i);
                ImageView payCheckView = (ImageView) payType.getChildAt(2);
                // Row ids run 1..n. The payment code goes in the tag, and onClick sends that tag
                // as the chosen method.
                payCheckView.setId(i + 1);
                payCheckView.setTag(payMent.code);
                if (payMent.alipayConfig != null
                        && !TextUtils
                                .isEmpty(payMent.alipayConfig.partnerId)) {
                    payImageView.setImageResource(R.drawable.ic_alipay);
                    // Rows with an Alipay partner id start out selected; WeChat rows and any
                    // others start unselected.
                    payCheckView.setSelected(true);
                } else if (payMent.weixinConfig != null
                        && !TextUtils
                                .isEmpty(payMent.weixinConfig.appId)) {
                    payImageView.setImageResource(R.drawable.ic_wechat);
                }
                TextView payNameTextView = (TextView) payType.getChildAt(1);
                payNameTextView.setText(payMent.name);
                // The mPayCheckBoxs field initializer runs when the activity is constructed,
                // before onCreate calls initView, so the list exists when its declaration below is
                // reached.
                mPayCheckBoxs.add(payCheckView);
                payCheckView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping toggles this row and clears all the others, so after any tap at
						// most one row is selected; tapping the selected row leaves none selected.
						v.setSelected(!v.isSelected());
						int size = mPayCheckBoxs.size();
						for (int i = 0; i < size; i++)
							if(!v.equals(mPayCheckBoxs.get(i)))
								mPayCheckBoxs.get(i).setSelected(false);
					}
				});
                payContainer.addView(payType);
            }
        }
    }
    
    /**
     * Copies the server's prepay fields into a PayReq for the WeChat SDK; the result comes back
     * later through the broadcast handled by PayBroadCastReceiver.
     */
    private void wechatPay(WeixinPayRequest info){
    	PayReq request = new PayReq();
        request.appId = "YOUR_WEIXIN_APP_ID";
        request.partnerId = info.partnerid;
        request.prepayId = info.prepayid;
        request.packageValue = info.packages;
        request.nonceStr = info.noncestr;
        request.timeStamp = info.timestamp;
        request.sign = info.sign;
        api.registerApp("YOUR_WEIXIN_APP_ID");
        api.sendReq(request);
    }

    private List<ImageView> mPayCheckBoxs = new ArrayList<>();
    @Override
    public void setTitle(TextView title, ImageButton left, Button right) {
        title.setText(R.string.recharge_now);
    }

    @Override
    public void onClick(View v) {
        // Only the buy button is routed here; the payment rows have their own listener.
        switch (v.getId()) {
        case R.id.recharge_buy:
            // Each failed check shows a toast and leaves the switch without sending anything.
            if(!mProtocolCheckBox.isChecked()){
                ToastUtils.show(this, R.string.msg_error_recharge_protocol);
                break;
            }
            // The reference mobile is optional: an empty field passes, and only non-empty text is
            // checked as a mobile number.
            if (mReferenceMobileEditText.getText().length() != 0
                    && !RegexUtils.isValidMobileNo(mReferenceMobileEditText
                            .getText().toString())) {
                ToastUtils.show(this, R.string.label_legal_mobile);
                break;
            }
            int size = mPayCheckBoxs.size();
            // The first selected row is used, and the method returns right after handling it, so
            // the "select a pay type" toast below is reached only when no row is selected.
            for (int i = 0; i < size; i++) {
                ImageView payCheck = mPayCheckBoxs.get(i);
                if (payCheck.isSelected()) {
                    if (NetworkUtils
                            .isNetworkAvaiable(RechargePayActivity.this)) { // 有网络
                        // The loading dialog is dismissed first thing in both the success and the
                        // error callback.
                        CustomDialogFragment.show(getSupportFragmentManager(),
                                R.string.msg_loading,
                                OrderPayActivity.class.getName()); // 显示加载框
                        // The amount sent is the promotion's conditionLimit, and the payment
                        // method is the selected row's tag.
                        RechargePayRequestInfo data = new RechargePayRequestInfo(
                                mUser.id, mPromotionInfo.id, String
                                        .valueOf(mPromotionInfo.conditionLimit), payCheck
                                        .getTag().toString(), mReferenceMobileEditText
                                        .getText().toString());
                        ApiUtils.post(this, "http://api.service.example/wap/v1/user.pay",
                                data, PayLogResultInfo.class,
                                new Response.Listener<PayLogResultInfo>() {

                                    @Override
                                    public void onResponse(
                                            final PayLogResultInfo response) {
                                        CustomDialogFragment.dismissDialog();
                                        // When checkResponse fails, nothing more is done here
                                        // beyond the dialog dismissal above.
                                        if (O2OUtils.checkResponse(
                                                RechargePayActivity.this,
                                                response)) {
                                            if (response.data.payRequest != null) {
                                                // Any paymentType other than "weixin" goes to the
                                                // Alipay path; an empty package string there starts
                                                // nothing and shows no message.
                                                if ("weixin".equals(response.data.paymentType)) {
                                                	wechatPay(response.data.payRequest);
                                                } else {
                                                    try {
                                                        if (!TextUtils.isEmpty(response.data.payRequest.packages)) {
                                                        	// mHandler is passed along so that the Alipay result
                                                        	// can be delivered to the same what-30 handling that
                                                        	// the WeChat broadcast uses.
                                                        	O2OService.alipay(RechargePayActivity.this, mHandler, response.data.payRequest.packages);
                                                        }
                                                    } catch (Exception e){
                                                    	// An exception thrown while starting Alipay is
                                                    	// reported as a payment error instead of propagating
                                                    	// out of the callback.
                                                    	ToastUtils.show(RechargePayActivity.this, R.string.msg_error_pay);
                                                    }
                                                }
                                            } else {
                                                ToastUtils.show(RechargePayActivity.this,
                                                        R.string.msg_error_buy);
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(
                                            VolleyError error) {
                                        CustomDialogFragment.dismissDialog();
                                        ToastUtils.show(RechargePayActivity.this, R.string.msg_error_buy);
                                    }
                                });
                    } else {
                        ToastUtils.show(this, R.string.msg_error_network);
                    }
                    return;
                }
            }
            ToastUtils.show(this, R.string.msg_error_pay_type_select);
            break;
        }
    }
    
    /**
     * Registered in onCreate for the WeChat pay action. It converts the integer "code" extra into
     * an AliPayResult so that mHandler can treat both payment routes the same way.
     */
    class PayBroadCastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
        	// A missing "code" extra defaults to -1 and so maps to the payment-error text.
        	int code = intent.getIntExtra("code", -1);
            Message msg = new Message();
            msg.what = 30;
            // the handler reads an AliPayResult: WeChat's code becomes one
            switch (code) {
            case 0:
                // Code 0 becomes status "9000", the one status on which the handler credits the
                // balance and opens the result screen.
                msg.obj = new AliPayResult("resultStatus={9000}");
                break;
            case -1:
                msg.obj = new AliPayResult("result={" + getString(R.string.msg_error_pay) + "}");
                break;
            case -2:
                // Code -2 maps to the cancel message rather than the generic payment error.
                msg.obj = new AliPayResult("result={" + getString(R.string.msg_error_pay_cancel) + "}");
                break;
            }
            mHandler.sendMessage(msg);
        }
    }
}
