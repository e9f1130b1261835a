/*
 * Lets the user pay for one order passed in the launching intent under "data", choosing WeChat,
 * Alipay or account balance. onCreate reads the stored ConfigInfo and UserInfo. init then binds
 * views and listeners, and initData fills in the order summary and asks O2OService for a fresh
 * balance. The pay button posts orderId and the chosen payment type to the order.pay endpoint. The
 * reply then launches WeChat, starts Alipay, or counts as done for a balance payment. WeChat
 * results come back through PayBroadCastReceiver and Alipay results through mHandler; each success
 * path shows a toast, opens OrderDetailActivity with the order id, sets result 99 and finishes.
 */
package com.raltalor.housekeeping.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.raltalor.housekeeping.model.OrderInfo;
import com.raltalor.housekeeping.model.UserInfo;
import com.raltalor.housekeeping.model.WeixinPayRequest;
import com.raltalor.housekeeping.model.result.PayLogResultInfo;
import com.raltalor.housekeeping.service.O2OService;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.util.HashMap;

public class PayMoneyActivity extends BaseActivity implements BaseActivity.TitleListener {

    private OrderInfo orderInfo;//订单实体
    private TextView order_time; // 订单时间
    private TextView order_money; // 钱数
    private TextView order_sn; // 编号
    private TextView order_name; // 名称
    private TextView balance_text; // 余额


    private TextView go_pay_bt; // 去支付

    private ImageView order_pay_type_weichat_check;
    private ImageView order_pay_type_alipay_check;
    private ImageView order_pay_type_balance_check;
    private LinearLayout order_pay_type_weichat;
    private LinearLayout order_pay_type_alipay;

    /**
     * Holds "weixin", "alipay" or "balancePay" once a check image is tapped and is sent unchanged
     * as the "payment" parameter; while it is null the pay button refuses to post anything.
     */
    private String payType; // 选择的支付类型
    private UserInfo userInfo;
    /**
     * Stored app configuration; its payments list decides which pay rows init makes visible.
     */
    private ConfigInfo data;
    /**
     * Created afresh on every pay tap, before any of the checks, and then used by wechatPay to
     * send the request.
     */
    IWXAPI api;

    /**
     * Receives the balance requested at the end of initData; only MESSAGE_OK replaces the text,
     * and any other message leaves the stored balance that initData showed.
     */
    Handler mBalanceHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == O2OService.MESSAGE_OK) {
                String balance = (String) msg.obj;
                balance_text.setText(getString(R.string.balance_text, balance));
            }
        }
    };
    /**
     * Stays null until the first pay tap registers it, which is why onDestroy unregisters it only
     * when it exists.
     */
    PayBroadCastReceiver payBroadCastReceiver;

    /**
     * Receives the Alipay outcome that O2OService.alipay posts as what 30 carrying an
     * AliPayResult; messages with any other what value are ignored.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 30) {
                AliPayResult payResult = (AliPayResult) msg.obj;
                // Only status "9000" takes the success path; any other status shows the
                // AliPayResult's result text as a toast and keeps this screen open so the user can
                // retry.
                if ("9000".equals(payResult.getResultStatus())) {
                    ToastUtils.show(PayMoneyActivity.this, R.string.msg_success_pay);
                    Intent intents = new Intent(PayMoneyActivity.this, OrderDetailActivity.class);
                    intents.putExtra("id", orderInfo.id);
                    startActivity(intents);
                    // Result code 99 tells the caller this order was paid; the balance and WeChat
                    // success paths set the same code.
                    setResult(99);
                    finishActivity();
                } else {
                    ToastUtils.show(PayMoneyActivity.this, payResult.getResult());
                }
            }
        }
    };

    @Override
    public void setTitle(TextView title_tv, ImageButton leftView, Button rightView) {
        title_tv.setText(R.string.order_pay_money);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_money_layout);
        setTitleListener(this);
        // Config and user are loaded before init(), which reads the config's payment list, and
        // before initData(), which reads the user's balance.
        data = PreferenceUtils.getObject(this, ConfigInfo.class);
        orderInfo = getIntent().getParcelableExtra("data");
        userInfo = PreferenceUtils.getObject(this, UserInfo.class);
        init();
        // init() has already bound the views, but without an order there is nothing to show or
        // pay, so the screen closes at once.
        if (orderInfo != null) {
            initData();
        } else {
            finish();
        }
    }

    /**
     * Copies the signed fields returned by order.pay into a WeChat PayReq unchanged and hands it
     * to the WeChat app; the outcome arrives later as a broadcast handled by PayBroadCastReceiver,
     * not as a return value here.
     */
    private void wechatPay(WeixinPayRequest info) {
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = info.partnerid;
        req.prepayId = info.prepayid;
        req.packageValue = info.packages;
        req.nonceStr = info.noncestr;
        req.timeStamp = info.timestamp;
        req.sign = info.sign;
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.sendReq(req);
    }

    /**
     * 加载控件
     *
     * @Title: init
     * @return: void
     */
    private void init() {
        order_time = (TextView) findViewById(R.id.order_time);
        order_money = (TextView) findViewById(R.id.order_money);
        order_sn = (TextView) findViewById(R.id.order_sn);
        balance_text = (TextView) findViewById(R.id.balance_text);
        order_name = (TextView) findViewById(R.id.order_name);
        order_time = (TextView) findViewById(R.id.order_time);
        go_pay_bt = (TextView) findViewById(R.id.go_pay_bt);
        order_pay_type_weichat_check = (ImageView) findViewById(R.id.order_pay_type_weichat_check);
        order_pay_type_alipay_check = (ImageView) findViewById(R.id.order_pay_type_alipay_check);
        order_pay_type_balance_check = (ImageView) findViewById(R.id.order_pay_type_balance_check);
        order_pay_type_weichat = (LinearLayout) findViewById(R.id.order_pay_type_weichat);
        order_pay_type_alipay = (LinearLayout) findViewById(R.id.order_pay_type_alipay);

        // The WeChat and Alipay rows become visible only when a matching payment code appears in
        // the config; with no config or an empty list they keep their layout visibility, and the
        // balance row is not touched here.
        if (data != null) {
            if (data.payments != null && data.payments.size() > 0) {
                for (int i = 0; i < data.payments.size(); i++) {
                    if ("weixin".equals(data.payments.get(i).code)) {
                        order_pay_type_weichat.setVisibility(View.VISIBLE);
                    }
                    if ("alipay".equals(data.payments.get(i).code)) {
                        order_pay_type_alipay.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // The three check images act as one radio group: each tap selects its own image, clears
        // the other two and overwrites payType.
        order_pay_type_weichat_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order_pay_type_weichat_check.setSelected(true);
                order_pay_type_alipay_check.setSelected(false);
                order_pay_type_balance_check.setSelected(false);
                payType = "weixin";
            }
        });
        order_pay_type_alipay_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order_pay_type_weichat_check.setSelected(false);
                order_pay_type_alipay_check.setSelected(true);
                order_pay_type_balance_check.setSelected(false);
                payType = "alipay";
            }
        });
        order_pay_type_balance_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order_pay_type_weichat_check.setSelected(false);
                order_pay_type_alipay_check.setSelected(false);
                order_pay_type_balance_check.setSelected(true);
                payType = "balancePay";
            }
        });
        go_pay_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注册
                api = WXAPIFactory.createWXAPI(PayMoneyActivity.this, "YOUR_WECHAT_APP_ID");
                // The WeChat API object is rebuilt and registered on every tap, even when the
                // network, pay type or balance checks below then stop the payment.
                api.registerApp("YOUR_WECHAT_APP_ID");
                // the receiver is registered only once so repeated taps don't stack duplicates
                if (payBroadCastReceiver == null) {
                    payBroadCastReceiver = new PayBroadCastReceiver();
                    IntentFilter intentFilter = new IntentFilter("com.raltalor.housekeeping.WXPAY_RECEIVED");
                    registerReceiver(payBroadCastReceiver, intentFilter);
                }
                // Checks run in order: network, then a chosen pay type, then enough balance for a
                // balance payment; the first failure shows a toast and nothing is posted.
                if (!NetworkUtils.isNetworkAvaiable(PayMoneyActivity.this)) {
                    ToastUtils.show(PayMoneyActivity.this, R.string.msg_error_network);
                } else {
                    if (payType == null) {
                        ToastUtils.show(PayMoneyActivity.this, R.string.msg_error_gopay);
                    } else {
                        if ("balancePay".equals(payType)) {
                            // An empty stored balance counts as 0, so any positive fee is refused;
                            // e.g. balance "50.00" against payFee 80 stops here, while 50 against
                            // 50 goes through because only a strictly larger fee is refused.
                            double subs = TextUtils.isEmpty(userInfo.balance) ? 0 : Double.parseDouble(userInfo.balance);
                            if (orderInfo.payFee > subs) {
                                ToastUtils.show(PayMoneyActivity.this
                                        , "对不起，您的余额不足，请选择其他支付方式。");
                                return;
                            }
                        }
                        // The loading dialog is dismissed first thing in both the response and the
                        // error listener below.
                        CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading, OrderPayActivity.class.getName());
                        // Inside this listener the local map shadows the ConfigInfo field also
                        // named data.
                        HashMap<String, String> data = new HashMap<String, String>(2);
                        data.put("orderId", String.valueOf(orderInfo.id));
                        data.put("payment", payType);
                        ApiUtils.post(PayMoneyActivity.this, "http://api.repair-service.example/wap/v1/order.pay", data, PayLogResultInfo.class, new Response.Listener<PayLogResultInfo>() {

                            @Override
                            public void onResponse(PayLogResultInfo response) {
                                CustomDialogFragment.dismissDialog();
                                // A response rejected by O2OUtils.checkResponse shows the
                                // order-pay error toast instead of going on.
                                if (O2OUtils.checkResponse(PayMoneyActivity.this, response)) {
                                    if (response == null) {
                                        ToastUtils.show(PayMoneyActivity.this, "支付失败");
                                    } else {
                                        // For WeChat and Alipay the reply carries the payment
                                        // request to launch; for a balance payment a successful
                                        // reply by itself means the order is paid.
                                        if ("weixin".equals(payType)) {
                                            wechatPay(response.data.payRequest);
                                        } else if ("balancePay".equals(payType)) {
                                            ToastUtils.show(PayMoneyActivity.this, R.string.msg_success_pay);
                                            Intent intents = new Intent(PayMoneyActivity.this, OrderDetailActivity.class);
                                            intents.putExtra("id", orderInfo.id);
                                            startActivity(intents);
                                            setResult(99);
                                            finishActivity();
                                        } else {
                                            try {
                                                // An empty packages string starts nothing and shows
                                                // no message; an exception thrown while starting
                                                // Alipay is reported as a pay failure.
                                                if (!TextUtils.isEmpty(response.data.payRequest.packages)) {
                                                    O2OService.alipay(PayMoneyActivity.this, mHandler
                                                            , response.data.payRequest.packages);
                                                }

                                            } catch (Exception e) {
                                                ToastUtils.show(PayMoneyActivity.this, "支付失败");
                                            }

                                        }
                                    }
                                } else {
                                    ToastUtils.show(PayMoneyActivity.this, R.string.msg_error_order_pay);
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                CustomDialogFragment.dismissDialog();
                                ToastUtils.show(PayMoneyActivity.this, "支付失败");
                            }
                        });
                    }
                }

            }
        });

    }

    private void initData() {
        // Shows the balance stored in UserInfo at once; mBalanceHandler replaces it when
        // getBalance answers.
        balance_text.setText(getString(R.string.balance_text, userInfo.balance));
        // A missing goods object or goods name both leave the name blank rather than failing.
        if (orderInfo.goods != null) {
            if (orderInfo.goods.name != null) {
                order_name.setText(orderInfo.goods.name);
            } else {
                order_name.setText("");
            }
        } else {
            order_name.setText("");
        }
        if (orderInfo.sn != null) {
            order_sn.setText(orderInfo.sn);
        } else {
            order_sn.setText("");
        }
        // The fee is shown as stored, e.g. payFee 80.5 gives "￥80.5元".
        order_money.setText("￥" + orderInfo.payFee + "元");
        // priceType 0 shows the summed item count, e.g. two service lines with amounts 2 and 3
        // give "(5件)"; otherwise goodsDuration is divided by 3600, so 7200 shows "(2小时)".
        if (orderInfo.goods != null && orderInfo.goods.priceType == 0) {
            // 说明是有数量类型
            int count = 0;
            for (int i = 0; i < orderInfo.orderServiceExpand.size(); i++) {
                count = count + orderInfo.orderServiceExpand.get(i).amount;
            }
            order_time.setText("(" + count + "件)");
        } else {
            order_time.setText("(" + (orderInfo.goodsDuration / 3600) + "小时)");
        }
        O2OService.getBalance(this, mBalanceHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payBroadCastReceiver != null) {
            unregisterReceiver(payBroadCastReceiver);
        }
    }

    /**
     * Handles the "code" extra of the WeChat pay broadcast: -2 shows the cancel message, -1 the
     * error message, and 0 runs the same success steps as the other pay types; other codes are
     * ignored.
     */
    class PayBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "code" extra defaults to -1 and so is reported as a pay error.
            int code = intent.getIntExtra("code", -1);
            Log.e("orderpay", code + "");
            switch (code) {
                case -2:
                    ToastUtils.show(PayMoneyActivity.this, R.string.msg_error_pay_cancel);
                    break;
                case -1:
                    ToastUtils.show(PayMoneyActivity.this, R.string.msg_error_pay);
                    break;
                case 0:
                    ToastUtils.show(PayMoneyActivity.this, R.string.msg_success_pay);
                    Intent intents = new Intent(PayMoneyActivity.this, OrderDetailActivity.class);
                    intents.putExtra("id", orderInfo.id);
                    startActivity(intents);
                    PayMoneyActivity.this.setResult(99);
                    finishActivity();
                    break;
                default:
                    break;
            }
        }
    }
}
