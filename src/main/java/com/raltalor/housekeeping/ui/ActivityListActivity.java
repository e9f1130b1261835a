/*
 * Shows a list of purchasable activities fetched from the server, lets the user tick one, and pays
 * for it with either WeChat or Alipay. loadData fills the shared mData list behind mAdapter, and
 * the buy button reads the ListView's checked item and passes its id to goPay, which asks the
 * server for a payment request. WeChat results come back through the PayBroadCastReceiver, Alipay
 * results are posted to mHandler, and both end up as a message with what 30 that the handler turns
 * into a toast. The receiver is registered in onCreate and unregistered in onDestroy, so the two
 * must stay paired.
 */
package com.raltalor.housekeeping.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.alipay.AliPayResult;
import com.raltalor.housekeeping.model.ActivityInfo;
import com.raltalor.housekeeping.model.WeixinPayRequest;
import com.raltalor.housekeeping.model.result.ActivityListResult;
import com.raltalor.housekeeping.model.result.PayLogResultInfo;
import com.raltalor.housekeeping.service.O2OService;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.DialogUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.raltalor.housekeeping.util.WebViewURLSpan;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityListActivity extends BaseActivity implements BaseActivity.TitleListener {

    /**
     * Built in initView over mData, so rows change only after mData is modified and
     * notifyDataSetChanged is called.
     */
    private CommonAdapter<ActivityInfo> mAdapter;

    /**
     * Backing list of the adapter; loadData appends to it and never clears it.
     */
    private List<ActivityInfo> mData = new ArrayList<ActivityInfo>();

    private ListView mListView;

    /**
     * Created and registered with the WeChat app id in onCreate; wechatPay relies on it being set
     * before any payment runs.
     */
    IWXAPI api;

    PayBroadCastReceiver payBroadCastReceiver;

    /**
     * Receives both Alipay results (via O2OService.alipay) and WeChat results (via
     * PayBroadCastReceiver), tagged with what 30; a String payload is shown as is, and an
     * AliPayResult is shown as success only when its status is "9000", otherwise its result text
     * is shown.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // 30: payment result message
            if (msg.what == 30) {
                if (msg.obj instanceof String) {
                    ToastUtils.show(ActivityListActivity.this, (String) msg.obj);
                } else if (msg.obj instanceof AliPayResult) {
                    AliPayResult payResult = (AliPayResult) msg.obj;
                    String resultStatus = payResult.getResultStatus();
                    if ("9000".equals(resultStatus)) {
                        ToastUtils.show(ActivityListActivity.this, R.string.msg_success_pay);
                    } else {
                        ToastUtils.show(ActivityListActivity.this, payResult.getResult());
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(payBroadCastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_list);
        setTitleListener(this);
        initView();
        loadData();
        // Must run before any payment can start, because wechatPay calls api directly.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        payBroadCastReceiver = new PayBroadCastReceiver();
        // Only broadcasts with this action reach PayBroadCastReceiver, which reads their "code"
        // extra.
        IntentFilter filter = new IntentFilter("com.raltalor.housekeeping.activity.WXPAY_RECEIVED");
        this.registerReceiver(payBroadCastReceiver, filter);

    }

    private void initView() {
        TextView protocolTV = mViewFinder.find(R.id.activity_protocol);
        SpannableString spannableString = new SpannableString(getString(R.string.label_purchasing_contract, getString(R.string.purchasing_contract)));
        // Assumes the formatted label ends with the contract text, so the link covers the last
        // characters; for example, a label of length 14 ending in a 5-character contract gives
        // start 9 and end 14.
        int startPosition = spannableString.length() - getString(R.string.purchasing_contract).length();
        int endPosition = spannableString.length();
        spannableString.setSpan(new WebViewURLSpan("http://wap.o2o.example/More/refund"), startPosition, endPosition,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), startPosition,
                endPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The link, colour and underline spans share one range, so the underlined text is exactly
        // the clickable text.
        spannableString.setSpan(new UnderlineSpan(), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolTV.setText(spannableString);
        // Without a LinkMovementMethod the TextView would not deliver taps to the WebViewURLSpan.
        protocolTV.setMovementMethod(new LinkMovementMethod());
        mListView = mViewFinder.find(android.R.id.list);
        mAdapter = new CommonAdapter<ActivityInfo>(this, mData, R.layout.item_activity) {

            @Override
            public void convert(ViewHolder helper, ActivityInfo item, int position) {
                helper.setText(R.id.activity_name, item.name);
                helper.setText(R.id.activity_price, getString(R.string.yuan_s_arg, item.price));
                CheckBox checkBox = (CheckBox) helper.getView(R.id.activity_check);
                // The new listener is attached before setChecked, so a recycled CheckBox doesn't
                // report the state change to the listener of the row it showed before.
                checkBox.setOnCheckedChangeListener(new MyOnCheckedChangeListener(position));
                // The ListView's checked position is the single source of truth; the CheckBox only
                // mirrors it, and ticking it writes back through MyOnCheckedChangeListener.
                checkBox.setChecked(mListView.getCheckedItemPosition() == position);
            }

            // Stable ids are needed for getCheckedItemIds, which the buy button uses to find the
            // chosen row.
            public boolean hasStableIds() {
                return true;
            }
        };
        mListView.setAdapter(mAdapter);
        mViewFinder.find(R.id.activity_buy).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListView.getCheckedItemCount() > 0) {
                    long[] ids = mListView.getCheckedItemIds();
                    // Only the first checked id is used, and it is cast and passed to
                    // getItemAtPosition as a row position.
                    goPay(((ActivityInfo) mListView.getItemAtPosition((int) ids[0])).id);
                } else {
                    ToastUtils.show(getApplicationContext(), R.string.msg_error_select);
                }
            }
        });
    }

    /**
     * Opens the pay dialog; the chosen payment string decides the route, with "weixin" going to
     * WeChat and any other value to Alipay. The loading dialog shown before the request is
     * dismissed in both the success and error callbacks.
     */
    private void goPay(final int activityId) {
        new DialogUtils.Builder(this).dialogEnum(DialogUtils.DialogEnum.PAY)
                .OnPayListener(new DialogUtils.Builder.PayListener() {
                    @Override
                    public void OnPay(final String payWhat) {
                        // Checked again here, not only in loadData, because the network may have
                        // gone away since the list loaded.
                        if (!NetworkUtils.isNetworkAvaiable(ActivityListActivity.this)) {
                            ToastUtils.show(ActivityListActivity.this, R.string.msg_error_network);
                        } else {
                            CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading,
                                    OrderPayActivity.class.getName());
                            HashMap<String, Object> data = new HashMap<>(2);
                            data.put("activityId", activityId);
                            data.put("payment", payWhat);
                            ApiUtils.post(ActivityListActivity.this, "http://api.o2o.example/wap/v1/activity.pay", data, PayLogResultInfo.class,
                                    new Response.Listener<PayLogResultInfo>() {

                                        @Override
                                        public void onResponse(PayLogResultInfo response) {
                                            CustomDialogFragment.dismissDialog();
                                            // Responses that fail checkResponse end here with no
                                            // extra toast; checkResponse gets the activity as
                                            // context and is passed the response.
                                            if (O2OUtils.checkResponse(ActivityListActivity.this, response)) {
                                                if (null != response.data.payRequest) {
                                                    if ("weixin".equals(payWhat)) {
                                                        wechatPay(response.data.payRequest);

                                                    } else {
                                                        try {
                                                            // An empty package string skips Alipay without any
                                                            // message, while an exception thrown while starting
                                                            // Alipay shows a payment-failed toast.
                                                            if (!TextUtils.isEmpty(response.data.payRequest.packages)) {
                                                                O2OService.alipay(ActivityListActivity.this, mHandler,
                                                                        response.data.payRequest.packages);
                                                            }
                                                        } catch (Exception e) {
                                                            ToastUtils.show(ActivityListActivity.this, "支付失败");
                                                        }
                                                    }
                                                } else
                                                    ToastUtils.show(ActivityListActivity.this, R.string.msg_error_buy);
                                            }
                                        }
                                    }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            CustomDialogFragment.dismissDialog();
                                            ToastUtils.show(ActivityListActivity.this, R.string.msg_error_buy);
                                        }
                                    });
                        }

                    }
                }).build().show();
    }

    /**
     * Copies the server's signed WeChat fields into a PayReq unchanged and sends it; the payment
     * result arrives later as a broadcast, not as a return value.
     */
    private void wechatPay(WeixinPayRequest info) {
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = info.partnerid;
        request.prepayId = info.prepayid;
        request.packageValue = info.packages;
        request.nonceStr = info.noncestr;
        request.timeStamp = info.timestamp;
        request.sign = info.sign;
        // registerApp is called again right before sending, so the request goes out under the app
        // id it repeats.
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.sendReq(request);
    }

    /**
     * Holds the row position captured when the row was bound, so the adapter's convert must attach
     * a fresh listener each time a view is reused.
     */
    class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        private int mPosition;

        public MyOnCheckedChangeListener(int position) {
            mPosition = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mListView.setItemChecked(mPosition, isChecked);
        }
    }

    /**
     * Each successful call appends the server's list to mData, so calling it twice shows the rows
     * twice; an empty or missing list leaves the view unchanged.
     */
    public void loadData() {
        if (NetworkUtils.isNetworkAvaiable(this)) {
            CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading,
                    ActivityListActivity.class.getName());
            // Uses the application context, so the request doesn't hold the activity itself,
            // though the callbacks still touch mData and mAdapter.
            ApiUtils.post(getApplicationContext(), "http://api.o2o.example/wap/v1/activity.lists", null, ActivityListResult.class,
                    new Response.Listener<ActivityListResult>() {
                        @Override
                        public void onResponse(ActivityListResult response) {
                            CustomDialogFragment.dismissDialog();
                            if (O2OUtils.checkResponse(getApplicationContext(), response)) {
                                // Both a failed checkResponse and an empty list end without
                                // changing the list.
                                if (!ArraysUtils.isEmpty(response.data)) {
                                    mData.addAll(response.data);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CustomDialogFragment.dismissDialog();
                            ToastUtils.show(getApplicationContext(), R.string.msg_error);

                        }
                    });
        } else {
            ToastUtils.show(getApplicationContext(), R.string.msg_error_network);
        }

    }

    /**
     * TitleListener callback registered in onCreate; only the title text is set, and the left and
     * right buttons are left as they are.
     */
    @Override
    public void setTitle(TextView title, ImageButton left, Button right) {
        title.setText(R.string.voucher_buy);
    }

    /**
     * Turns the "code" extra of the WeChat result broadcast into a what 30 message for mHandler.
     */
    class PayBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra yields -1 and so is shown with the same generic
            // payment-error text as an explicit -1.
            int code = intent.getIntExtra("code", -1);
            Message msg = new Message();
            msg.what = 30;
            switch (code) {
                case 0:
                    // Success is wrapped in an AliPayResult built from a status string, so WeChat
                    // success takes the handler's AliPayResult branch and its toast.
                    msg.obj = new AliPayResult("resultStatus={9000}");
                    break;
                case -2:
                    msg.obj = getString(R.string.msg_error_pay_cancel);
                    break;
                case -1:
                    msg.obj = getString(R.string.msg_error_pay);
                    break;
                // Any other code leaves obj null, which matches neither branch of the handler, so
                // nothing is shown.
                default:
                    break;
            }
            // Posting through mHandler rather than toasting here keeps the two payment routes on
            // one display path.
            mHandler.sendMessage(msg);

        }
    }
}
