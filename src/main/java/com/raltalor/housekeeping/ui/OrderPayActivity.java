/*
 * Shows one order's details and lets the user cancel it or pay for it. onCreate reads the order id
 * from the intent, then loadData fetches the order detail, keeps it in mInfo and fills the views;
 * cancel and pay do nothing until mInfo is set. Paying opens a dialog to choose a payment method,
 * posts the order and method to the pay endpoint, and hands the returned pay request to the WeChat
 * SDK or to O2OService.alipay. Results return two ways: WeChat codes as a broadcast to
 * PayBroadCastReceiver, Alipay results as a message to mHandler. On success both open
 * OrderDetailActivity for the order, set result 99 and finish.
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
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.alipay.AliPayResult;
import com.raltalor.housekeeping.model.OrderInfo;
import com.raltalor.housekeeping.model.OrderPromotionInfo;
import com.raltalor.housekeeping.model.WeixinPayRequest;
import com.raltalor.housekeeping.model.result.BaseResult;
import com.raltalor.housekeeping.model.result.OrderResultInfo;
import com.raltalor.housekeeping.model.result.PayLogResultInfo;
import com.raltalor.housekeeping.service.O2OService;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.DialogUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.DateUtil;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.volley.RequestManager;

import java.util.HashMap;

public class OrderPayActivity extends BaseActivity implements BaseActivity.TitleListener,
        View.OnClickListener {

    private static final String TAG = OrderPayActivity.class.getSimpleName();
    // message code of the Alipay result delivered to mHandler
    private static final int SDK_PAY_FLAG = 30;
    private NetworkImageView mHeadPortrait;
    private TextView mNameTV;
    private TextView mMobileTV;
    /**
     * Order detail from the last successful load; stays null until loadData's success callback
     * sets it.
     */
    private OrderInfo mInfo;
    /**
     * Taken from the "id" extra; a missing extra gives 0, and any value below 1 closes the screen
     * without loading.
     */
    private int mOrderId;
    private TextView noLoginTV;
    /**
     * Created anew on every pay tap, before the method dialog opens, so wechatPay always finds it
     * set.
     */
    IWXAPI api;
    /**
     * Registered at most once per activity, on the first pay tap, and released in onDestroy.
     */
    PayBroadCastReceiver payBroadCastReceiver;

    /**
     * Fills the detail views from mInfo and is called only after loadData has stored a non-null
     * order. Each optional part of the order (car, staff, goods, address, remark) is checked for
     * null, and a missing part leaves its view with the layout's own text.
     */
    private void initView() {
        mHeadPortrait = (NetworkImageView) mViewFinder.find(R.id.headportrait);
        mNameTV = (TextView) mViewFinder.find(R.id.name_tv);
        mMobileTV = (TextView) mViewFinder.find(R.id.mobile_tv);
        mHeadPortrait.setDefaultImageResId(R.drawable.default_ico);
        mHeadPortrait.setErrorImageResId(R.drawable.default_ico);
        if (mInfo.car != null && mInfo.car.image != null) {
            mHeadPortrait.setImageUrl(mInfo.car.image, RequestManager.getImageLoader());
        }

        if (mInfo.car != null) {
            mNameTV.setText(O2OUtils.carNameFormat(mInfo.car));
            mMobileTV.setText(getString(R.string.nickname_args, mInfo.car.appellation));
        }

        if (mInfo.staff != null)
            setViewText(R.id.staff_name, getString(R.string.business_name, mInfo.staff.name));

        if (mInfo.goods != null) {
            setViewText(R.id.goods_name, mInfo.goods.name + "价格：");
            setViewText(R.id.order_price, mInfo.goods.price);
        }

        // appointTime is in seconds and is multiplied by 1000L, so the product is computed as a
        // long. With goods present, the end time adds goods.duration in the same unit: a duration
        // of 5400 puts the end 90 minutes after the start.
        setViewText(R.id.time_detail_text, getString(R.string.report_servcie_date, DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", mInfo.appointTime * 1000L)
                + (mInfo.goods != null ? "-" + DateUtil.UTC2GMT("HH:mm", (mInfo.appointTime + mInfo.goods.duration) * 1000L) : "")));

        // Colour, brand and plate are shown only when both car and brand exist; otherwise the line
        // gets an empty argument.
        if (mInfo.car != null && mInfo.car.brand != null) {
            setViewText(R.id.car_detail, getString(R.string.order_car_arg, mInfo.car.carColor + "-" + mInfo.car.brand.name + "-" + mInfo.car.plateNumber));

        } else setViewText(R.id.car_detail, getString(R.string.order_car_arg, ""));

        if (mInfo.address != null) {
            setViewText(R.id.address_detail_text, getString(R.string.service_address_arg, mInfo.address));
        }

        // A zero or negative discount leaves the coupon view unchanged. initCouponInfo may later
        // replace this text with the promotion name, since it writes to the same view.
        if (mInfo.discountFee > 0)
            setViewText(R.id.order_coupon, "￥" + mInfo.discountFee);


        if (mInfo.sn != null) setViewText(R.id.order_sn, getString(R.string.order_sn_arg, mInfo.sn));

        if (mInfo.buyRemark != null)
            setViewText(R.id.order_comment, getString(R.string.order_comment, mInfo.buyRemark));

        if (mInfo.createTime > 0)
            setViewText(R.id.order_time, getString(R.string.order_time_arg, DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", mInfo.createTime * 1000L)));
    }

    /**
     * Without a network the screen closes at once. Otherwise it shows a loading dialog and posts
     * the order id to the detail endpoint. A success with data fills the views and the coupon
     * text. A success with null data only shows a message and keeps the screen open. A response
     * that checkResponse rejects does nothing further here, and a transport error shows a message
     * and closes.
     */
    private void loadData() {
        if (!NetworkUtils.isNetworkAvaiable(this)) {
            ToastUtils.show(this, R.string.msg_error_network);
            finishActivity();
            return;
        }

        CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading_query,
                OrderDetailActivity.class.getName());
        HashMap<String, String> data = new HashMap<String, String>(1);
        data.put("orderId", String.valueOf(mOrderId));
        ApiUtils.post(OrderPayActivity.this, "http://api.service.example/wap/v1/order.detail", data, OrderResultInfo.class,
                new Response.Listener<OrderResultInfo>() {
                    @Override
                    public void onResponse(OrderResultInfo response) {
                        // The dialog is dismissed first, so it closes whatever the response holds.
                        CustomDialogFragment.dismissDialog();
                        if (O2OUtils.checkResponse(OrderPayActivity.this, response)) {
                            if (response.data != null) {
                                mInfo = response.data;
                                initView();
                                initCouponInfo(mInfo.promotion);

                            } else
                                ToastUtils.show(OrderPayActivity.this, R.string.msg_error_order_detail);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomDialogFragment.dismissDialog();
                        ToastUtils.show(OrderPayActivity.this, R.string.msg_error_order_detail);
                        finishActivity();
                    }
                });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_payment);
        setTitleListener(this);
        mOrderId = getIntent().getIntExtra("id", 0);
        if (mOrderId < 1) {
            ToastUtils.show(this, R.string.msg_error_order_detail);
            finish();
        } else {
            loadData();
            // Click handlers are attached only for a valid id, so an invalid order never reaches
            // post().
            setViewClickListener(R.id.order_cancel, this);
            setViewClickListener(R.id.order_pay, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only after a pay tap, hence the null check; clearing it afterwards
        // stops a second unregister.
        if (payBroadCastReceiver != null) {
            unregisterReceiver(payBroadCastReceiver);
            payBroadCastReceiver = null;
        }
    }

    /**
     * Copies the server's pay fields into a PayReq one by one, with packages going into
     * packageValue, and sends it through api. The payment outcome does not come back here; it
     * arrives later as a broadcast to PayBroadCastReceiver.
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
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.sendReq(request);
    }

    /**
     * This handler is passed to O2OService.alipay. A message whose what equals SDK_PAY_FLAG is
     * read as an AliPayResult; status "9000" takes the success path, and any other status shows
     * the result text.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SDK_PAY_FLAG) {
                AliPayResult aliPayResult = (AliPayResult) msg.obj;
                if ("9000".equals(aliPayResult.getResultStatus())) {
                    ToastUtils.show(OrderPayActivity.this, R.string.msg_success_pay);
                    Intent intents = new Intent(OrderPayActivity.this, OrderDetailActivity.class);
                    intents.putExtra("id", mInfo.id);
                    startActivity(intents);
                    // Result code 99 is set before finishing, so the activity that started this
                    // screen receives it.
                    setResult(99);
                    finishActivity();
                } else {
                    ToastUtils.show(OrderPayActivity.this, aliPayResult.getResult());
                }
            }
        }
    };

    @Override
    public void setTitle(TextView title, ImageButton left, Button right) {
        title.setText(R.string.order);
    }


    /**
     * Shared by the cancel and pay buttons; id is the clicked view's id. Cancel posts the order id
     * to the cancel endpoint and closes the screen on a success that checkResponse accepts. Pay
     * opens the payment-method dialog and starts the payment from its callback.
     */
    private void post(final int id) {
        // Nothing to cancel or pay until the order detail has loaded.
        if (mInfo == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvaiable(this)) {
            ToastUtils.show(this, R.string.msg_error_network);
        } else {
            // Only the cancel branch reads this map; the pay callback builds its own map that adds
            // the payment method.
            HashMap<String, String> data = new HashMap<String, String>(2);
            data.put("orderId", String.valueOf(mInfo.id));
            switch (id) {
                case R.id.order_cancel:
                    CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading,
                            OrderPayActivity.class.getName());
                    ApiUtils.post(OrderPayActivity.this, "http://api.service.example/wap/v1/order.cancel", data, BaseResult.class,
                            new Response.Listener<BaseResult>() {
                                @Override
                                public void onResponse(BaseResult response) {
                                    CustomDialogFragment.dismissDialog();
                                    if (O2OUtils.checkResponse(OrderPayActivity.this, response)) {
                                        ToastUtils.show(OrderPayActivity.this, R.string.msg_success_order_cancel);
                                        finishActivity();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    CustomDialogFragment.dismissDialog();
                                    ToastUtils.show(OrderPayActivity.this, R.string.msg_error_order_cancel);
                                }
                            });
                    break;
                case R.id.order_pay:
                    api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    // The null check stops repeated pay taps from registering a second receiver
                    // for the same action.
                    if (payBroadCastReceiver == null) {
                        payBroadCastReceiver = new PayBroadCastReceiver();
                        IntentFilter intentFilter = new IntentFilter("com.raltalor.housekeeping.WXPAY_RECEIVED");
                        registerReceiver(payBroadCastReceiver, intentFilter);
                    }
                    new DialogUtils.Builder(this).dialogEnum(DialogUtils.DialogEnum.PAY).OnPayListener(new DialogUtils.Builder.PayListener() {
                        @Override
                        public void OnPay(final String payment) {
                            // The network is checked again here because the dialog can stay open
                            // for any length of time after the first check.
                            if(!NetworkUtils.isNetworkAvaiable(OrderPayActivity.this)){
                                ToastUtils.show(OrderPayActivity.this, R.string.msg_error_network);
                            }else{
                                CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading,
                                        OrderPayActivity.class.getName());
                                HashMap<String, String> data = new HashMap<String, String>(2);
                                data.put("orderId", String.valueOf(mInfo.id));
                                data.put("payment", payment);
                                ApiUtils.post(OrderPayActivity.this, "http://api.service.example/wap/v1/order.pay", data, PayLogResultInfo.class,
                                        new Response.Listener<PayLogResultInfo>() {
                                            @Override
                                            public void onResponse(PayLogResultInfo response) {
                                                CustomDialogFragment.dismissDialog();
                                                if (O2OUtils.checkResponse(OrderPayActivity.this, response)) {
                                                    // A response without a pay request shows the pay
                                                    // error instead of starting either SDK.
                                                    if (response.data.payRequest != null) {
                                                        if ("weixin".equals(payment)) {
                                                            wechatPay(response.data.payRequest);
                                                        } else {
                                                            try {
                                                                // Only the packages field is passed to
                                                                // O2OService.alipay; when it is empty, no payment
                                                                // starts and no message is shown.
                                                                if(!TextUtils.isEmpty(response.data.payRequest.packages)){
                                                                    O2OService.alipay(OrderPayActivity.this, mHandler, response.data.payRequest.packages);
                                                                }
                                                            } catch (Exception e) {
                                                                ToastUtils.show(OrderPayActivity.this, "支付失败");
                                                            }
                                                        }

                                                    } else
                                                        ToastUtils.show(OrderPayActivity.this, R.string.msg_error_order_pay);
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        CustomDialogFragment.dismissDialog();
                                        ToastUtils.show(OrderPayActivity.this, R.string.msg_error_order_pay);
                                    }
                                });
                            }
                        }
                    }).build().show();


                    break;
                default:
                    CustomDialogFragment.dismissDialog();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the cancel and pay buttons are forwarded, each with its own view id as the action.
        switch (v.getId()) {
            case R.id.order_cancel:
            case R.id.order_pay:
                post(v.getId());
                break;
            default:
                break;
        }
    }

    /**
     * Receives the WeChat outcome broadcast and reads its "code" extra. A missing extra defaults
     * to -1 and shows the pay error, -2 shows cancellation, and 0 takes the same success path as
     * mHandler. Any other code is ignored.
     */
    class PayBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("code", -1);
            Log.e("orderpay", code + "");
            switch (code) {
                case -2:
                    ToastUtils.show(OrderPayActivity.this, R.string.msg_error_pay_cancel);
                    break;
                case -1:
                    ToastUtils.show(OrderPayActivity.this, R.string.msg_error_pay);
                    break;
                case 0:
                    ToastUtils.show(OrderPayActivity.this, R.string.msg_success_pay);
                    Intent intents = new Intent(OrderPayActivity.this, OrderDetailActivity.class);
                    intents.putExtra("id", mInfo.id);
                    startActivity(intents);
                    OrderPayActivity.this.setResult(99);
                    finishActivity();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Writes the promotion name into the coupon view, replacing any discount amount initView put
     * there; a null promotion leaves the view as initView left it.
     */
    private void initCouponInfo(OrderPromotionInfo promotionInfo) {
        if (promotionInfo != null) {
            TextView tv = (TextView) findViewById(R.id.order_coupon);
            tv.setText(promotionInfo.promotionName);
        }
    }

}
