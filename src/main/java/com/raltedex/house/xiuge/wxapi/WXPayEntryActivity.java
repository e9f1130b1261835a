/*
 * Receives the payment callback intent and lets the WeChat API object parse it, with this activity
 * as the handler. It then broadcasts the outcome and closes; it sets no layout of its own.
 */
package com.raltedex.house.xiuge.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raltalor.housekeeping.BuildConfig;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：微信支付完成后回到这里，把结果码（"code" = errCode：0 成功，-1 失败，-2 取消）以广播
 * 发给正在付款的界面，然后关闭。订单界面（OrderPayActivity、PayMoneyActivity、PlaceOrderActivity）收
 * "com.raltalor.housekeeping.WXPAY_RECEIVED"，充值和活动界面（RechargePayActivity、ActivityListActivity）收
 * "com.raltalor.housekeeping.activity.WXPAY_RECEIVED"，两个都发。
 * 类名和包名（应用 id + ".wxapi"）是微信约定的。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String[] PAY_RESULT_ACTIONS = {
            "com.raltalor.housekeeping.WXPAY_RECEIVED", "com.raltalor.housekeeping.activity.WXPAY_RECEIVED"};
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, BuildConfig.WX_APP_ID);
        // When the SDK does not recognise the intent, the screen closes at once and no broadcast
        // is sent.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The code goes out on every action in array order, so a receiver registered for both
        // actions would get the result twice.
        for (String action : PAY_RESULT_ACTIONS) {
            Intent intent = new Intent(action);
            intent.putExtra("code", resp.errCode);
            sendBroadcast(intent);
        }
        // Finishing here keeps this screen off the back stack once the result has been sent.
        finish();
    }
}
