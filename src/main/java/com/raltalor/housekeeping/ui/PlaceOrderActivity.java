/*
 * Runs the order-confirmation screen for a car service. It reads the chosen staff member, goods,
 * district, day and time from the launching intent, fetches the staff and goods details to show
 * the name and price, and lets the user pick a car, a voucher and a remark and edit the address
 * through child activities whose results come back by request code. Submitting checks the
 * collected fields and posts an order. If the server reports the order already paid, the order
 * detail opens; otherwise a payment dialog appears. A WeChat payment reports back through a
 * broadcast receiver registered in goPay, and an Alipay payment reports back through mHandler;
 * each outcome closes the screen and opens the order detail or the order payment page for the
 * created order id.
 */
package com.raltalor.housekeeping.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.alipay.AliPayResult;
import com.raltalor.housekeeping.model.Car;
import com.raltalor.housekeeping.model.OrderInfo;
import com.raltalor.housekeeping.model.StaffgoodsInfo;
import com.raltalor.housekeeping.model.UserPromotion;
import com.raltalor.housekeeping.model.WeixinPayRequest;
import com.raltalor.housekeeping.model.result.OrderResultInfo;
import com.raltalor.housekeeping.model.result.PayLogResultInfo;
import com.raltalor.housekeeping.model.result.StaffgoodsResult;
import com.raltalor.housekeeping.service.O2OService;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.DialogUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.DateUtil;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;

import java.util.HashMap;

/**
 * 提交订单的页面（维修）
 */

public class PlaceOrderActivity extends BaseActivity implements BaseActivity.TitleListener{
    //定位按钮
    private TextView position_bt,car_tv,name_tv,goods_text,staff_text,
            sever_time,play_money_goods_text,play_money_pay_text,center_text;
    //定位文本
    private TextView position_text,complete_text,annotation_service_text_number,
            annotation_service_text,play_voucher_right_text,play_money_text,location_image;

    private NetworkImageView carheadImage;
    private EditText address_edi;
    private LinearLayout annotation_service_layout,play_money_text_layout;//支付布局、备注布局
    private RelativeLayout personal_data,voucher_pressed_layout;
    /**
     * Set only by the staffgoods response in initloadData. The voucher branch of onActivityResult
     * reads it to work out the amount due, so a voucher picked before that response arrives shows
     * ¥0.
     */
    private StaffgoodsInfo mStaffgoodsInfo;
    /**
     * Set only by the result for request code 88; its sn is sent as promotionSn when the order is
     * submitted.
     */
    private UserPromotion userPromotion;//用户代金券实体
    /**
     * Starts as the car stored in preferences and is replaced by a car picked under request code
     * 99. Submission needs a non-null car whose id is at least 1.
     */
    private Car car;
    /**
     * Created in goPay, so wechatPay only works after goPay has run.
     */
    IWXAPI api;
    /**
     * The order returned by order creation. Its id keys the pay request and every screen opened
     * after payment.
     */
    private OrderInfo mInfo;
    /**
     * Appointment day in seconds, multiplied by 1000 before formatting. It is 0 when the extra is
     * absent, which blocks submission.
     */
    private int day;
    /**
     * time is shown after the formatted date and must be non-null to submit. sellerDistrict_id is
     * sent as districtId and must be non-null. address pre-fills the location text.
     */
    private String time,sellerDistrict_id,address;
    private String mGoodsId;
    private int mStaffId;
    /**
     * A new receiver is registered on each goPay call; the previous one is unregistered first, and
     * the current one again in onDestroy.
     */
    PayBroadCastReceiver payBroadCastReceiver;

    /**
     * Called by BaseActivity once setTitleListener(this) is set; only the title text is changed,
     * and the left and right buttons are left alone.
     */
    @Override
    public void setTitle(TextView title, ImageButton left, Button right) {
        title.setText(R.string.order);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_order_layout);
        setTitleListener(this);
        // A missing staffId extra falls back to 0 and is still sent to the server as "0".
        mStaffId = getIntent().getIntExtra("staffId", 0);
        mGoodsId = getIntent().getStringExtra("goodsId");
        sellerDistrict_id=getIntent().getStringExtra("sellerDistrictid");
        day = getIntent().getIntExtra("day", 0);
        time = getIntent().getStringExtra("result");
        //判断是否提示过
        if (!PreferenceUtils.getValue(this, "special_tips_key", false)){
            defaultDialog();
        }
        // The stored car must be loaded before initData, which uses it to fill the car row.
        car= PreferenceUtils.getObject(this, Car.class);
        address = getIntent().getStringExtra("address");
        // Order matters: initView binds the views that initData and the network callback write
        // into.
        initView();
        initData();
        initloadData();
    }
    //特别提示，可勾选不再提示
    public void defaultDialog(){
        // The checkbox state is saved each time it changes, so unticking writes false and the tip
        // keeps showing.
        new DialogUtils.Builder(
                this).dialogEnum(DialogUtils.DialogEnum.SPECIAL_TIPS).onCheckBoxListener(new DialogUtils.Builder.CheckBoxListener() {
            @Override
            public void OnCheck(boolean IsOk) {
                PreferenceUtils.setValue(PlaceOrderActivity.this, "special_tips_key", IsOk);
            }
        }).build().show();
    }

    /**
     * Binds every view. Each clickable view gets its own orderChickLitener, which dispatches by
     * view id, so a new clickable view also needs a case in its switch.
     */
    private void initView(){
        position_bt= (TextView) findViewById(R.id.position_bt);
        position_text= (TextView) findViewById(R.id.position_text);
        complete_text=(TextView) findViewById(R.id.complete_text);
        car_tv= (TextView) findViewById(R.id.car_tv);
        play_money_goods_text= (TextView) findViewById(R.id.play_money_goods_text);
        carheadImage= (NetworkImageView) findViewById(R.id.headportrait);
        play_money_pay_text= (TextView) findViewById(R.id.play_money_pay_text);
        play_money_text_layout= (LinearLayout) findViewById(R.id.play_money_text_layout);
        name_tv= (TextView) findViewById(R.id.name_tv);
        play_voucher_right_text= (TextView) findViewById(R.id.play_voucher_right_text);
        center_text= (TextView) findViewById(R.id.center_text);
        play_money_text= (TextView) findViewById(R.id.play_money_text);
        personal_data= (RelativeLayout) findViewById(R.id.personal_data);
        goods_text= (TextView) findViewById(R.id.goods_text);
        voucher_pressed_layout= (RelativeLayout) findViewById(R.id.voucher_pressed_layout);
        staff_text= (TextView) findViewById(R.id.staff_text);
        address_edi= (EditText) findViewById(R.id.address_edi);
        annotation_service_text_number= (TextView) findViewById(R.id.annotation_service_text_number);
        annotation_service_text= (TextView) findViewById(R.id.annotation_service_text);
        sever_time= (TextView) findViewById(R.id.sever_time);
        annotation_service_layout= (LinearLayout) findViewById(R.id.annotation_service_layout);
        location_image= (TextView) findViewById(R.id.location_image);

        position_bt.setOnClickListener(new orderChickLitener());
        complete_text.setOnClickListener(new orderChickLitener());
        annotation_service_layout.setOnClickListener(new orderChickLitener());
        play_money_text_layout.setOnClickListener(new orderChickLitener());
        personal_data.setOnClickListener(new orderChickLitener());
        voucher_pressed_layout.setOnClickListener(new orderChickLitener());
    }

    /**
     * 初始化数据
     */
    public void initData(){
        // The day is converted from seconds to milliseconds before formatting; for example, 86400
        // becomes 86400000 ms, formatted as yy-MM-dd and followed by the time string.
        sever_time.setText("服务时间："+DateUtil.UTC2GMT("yy-MM-dd", Long.valueOf(day)*1000)+" "+time);
        // A car counts as chosen only when its id is positive; otherwise the centre text shows the
        // no-car prompt.
        if (car != null && car.id>0){
            car_tv.setText(car.carColor+"-"+car.brand.name+"-"+car.plateNumber);
            name_tv.setText("称呼："+car.appellation);

            carheadImage.setDefaultImageResId(R.drawable.default_ico);
            carheadImage.setErrorImageResId(R.drawable.default_ico);
            carheadImage.setImageUrl(car.image, RequestManager.getImageLoader());
            // Clearing the centre text removes the no-car prompt once a car row is filled.
            center_text.setText("");
        }else {
            center_text.setText(R.string.car_not_have);
        }
        if (address != null){
            position_text.setText(address);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with no data are ignored completely. Code 101 with result 100 is the remark, 99
        // the car, and 88 the voucher.
        if (data != null) {
            if (101 ==requestCode && resultCode == 100) {
                annotation_service_text.setText(data.getStringExtra("content"));
                // The counter shows the remark length against 50; a 12-character remark shows
                // (12/50).
                annotation_service_text_number.setText("("+ annotation_service_text.getText().length() + "/50)");
            } else if (99 ==requestCode && resultCode == Activity.RESULT_OK) {
                // The current car is replaced only when the picker returned one.
                if (data.getParcelableExtra("data") != null) {
                    car = data.getParcelableExtra("data");
                    car_tv.setText(car.carColor+"-"+car.brand.name+"-"+car.plateNumber);
                    name_tv.setText("称呼："+car.appellation);
                    carheadImage.setDefaultImageResId(R.drawable.default_ico);
                    carheadImage.setErrorImageResId(R.drawable.default_ico);
                    carheadImage.setImageUrl(car.image, RequestManager.getImageLoader());
                    center_text.setText("");
                }
            }else if (88 ==requestCode && resultCode == Activity.RESULT_OK){
                userPromotion = data.getParcelableExtra("data");
                if (userPromotion !=null){
                    play_voucher_right_text.setText(userPromotion.promotion.name);
                    // The original price is struck through to show that a discount applies.
                    play_money_goods_text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    if (mStaffgoodsInfo !=null && mStaffgoodsInfo.goods != null){
                        play_money_goods_text.setText("￥"+mStaffgoodsInfo.goods.price);
                        //支付的钱=商品的钱-优惠券的钱
                        if (userPromotion.promotion.type.equals(("money")) &&
                                (Double.valueOf(mStaffgoodsInfo.goods.price)-Double.valueOf(userPromotion.promotion.money))>0){
                            play_money_pay_text.setText("￥"+(Double.valueOf(mStaffgoodsInfo.goods.price)-
                                    userPromotion.promotion.getMoney()));
                        }else {
                            play_money_pay_text.setText("￥0");
                        }
                    }else {
                        play_money_pay_text.setText("￥0");
                    }
                }
            }else if (99==requestCode){
                finish();
            }
        }
    }
    /**
     * Shows the loading dialog and posts staffId and goodsId. On success it stores the info and
     * fills the goods and staff texts, which the submit click later checks for non-empty; on a
     * network error it closes the screen.
     */
    public void initloadData(){
        CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading,
                PlaceOrderActivity.class.getName());
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("staffId", String.valueOf(mStaffId));
        data.put("goodsId", mGoodsId);
        ApiUtils.post(this, "http://api.service.example/wap/v1/staff.staffgoods", data,
                StaffgoodsResult.class,
                new Response.Listener<StaffgoodsResult>() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onResponse(StaffgoodsResult response) {
                        // The loading dialog is dismissed whether or not the response passes the
                        // check.
                        if (O2OUtils.checkResponse(PlaceOrderActivity.this, response)) {
                            mStaffgoodsInfo = response.data;
                            if (response.data.goods !=null){
                                goods_text.setText(response.data.goods.name+"价格：￥"+response.data.goods.price);
                                play_money_goods_text.setText("￥"+response.data.goods.price);
                            }
                            if (response.data.staff !=null){
                                staff_text.setText("服务人员："+response.data.staff.name);
                            }
                        }
                        CustomDialogFragment.dismissDialog();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        CustomDialogFragment.dismissDialog();
                        ToastUtils.show(PlaceOrderActivity.this, R.string.msg_error);
                        // Without goods and staff details no order can be submitted, so the screen
                        // closes.
                        finish();
                    }
                });
    }
    /**
     * Checks district, then car, then address text, then day and time; each failure shows the same
     * order_error toast. For example, day 0 or a null time stops here. Only when all pass is the
     * order posted.
     */
    private void orderLoadData() {
        //判断下，是否有车，没填写地址提示
        if (sellerDistrict_id==null){
            ToastUtils.show(PlaceOrderActivity.this,R.string.order_error);
        }else if (car==null || !(car.id >=1)){
            ToastUtils.show(PlaceOrderActivity.this,R.string.order_error);
        }else if (position_text==null || position_text.getText().toString().equals("")){
            ToastUtils.show(PlaceOrderActivity.this,R.string.order_error);
        }else if (!(day>=1) || time == null){
            ToastUtils.show(PlaceOrderActivity.this,R.string.order_error);
        }else {
            CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading,
                    PlaceOrderActivity.class.getName());
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("staffId", String.valueOf(mStaffId));
            data.put("goodsId", mGoodsId);
            // The voucher is sent only when one was picked and has a serial number.
            if (userPromotion != null && userPromotion.sn != null){
                data.put("promotionSn",userPromotion.sn);
            }
            // appointTime is formatted from day alone, converted to milliseconds, as yyyy-MM-dd
            // HH:mm.
            data.put("appointTime", DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", Long.valueOf(day)*1000));
            // The address comes from the displayed text, so an edit counts only after the user
            // taps complete.
            data.put("address", position_text.getText().toString());
            // The remark is sent even when it is empty.
            if (annotation_service_text != null && annotation_service_text.getText().toString() != null){
                data.put("remark", annotation_service_text.getText().toString());
            }
            data.put("carId", String.valueOf(car.id));
            data.put("districtId",sellerDistrict_id);
            ApiUtils.post(this, "https://api.service.example/wap/v1/order.createcar", data,
                    OrderResultInfo.class,
                    new Response.Listener<OrderResultInfo>() {
                        @Override
                        @SuppressLint("NewApi")
                        public void onResponse(OrderResultInfo response) {
                            if (O2OUtils.checkResponse(PlaceOrderActivity.this, response)) {
                                mInfo = response.data;
                                // A payStatus of 1 skips payment and opens the order detail; any
                                // other value leads to the payment dialog.
                                if (mInfo.payStatus == 1){
                                    ToastUtils.show(PlaceOrderActivity.this,R.string.msg_success_pay);
                                    Intent intenta = new Intent(PlaceOrderActivity.this,
                                            OrderDetailActivity.class);
                                    intenta.putExtra("id",mInfo.id);
                                    startActivity(intenta);
                                    finishActivity();
                                }else {
                                    goPay();
                                }
                            }
                            // Dismissed after either branch and also when the response check
                            // fails.
                            CustomDialogFragment.dismissDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    CustomDialogFragment.dismissDialog();
                    ToastUtils.show(PlaceOrderActivity.this, R.string.msg_error_order_submit);
                }
            });
        }
    }
    //提交支付页面
    private void goPay(){
        // The WeChat API is created and registered on each goPay call, before any payment choice
        // is made.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Unregistering the previous receiver keeps repeated submissions from stacking receivers
        // that would each react to one payment result.
        if (payBroadCastReceiver != null) {//再次提交时先注销上一个
            unregisterReceiver(payBroadCastReceiver);
        }
        payBroadCastReceiver = new PayBroadCastReceiver();
        // PayBroadCastReceiver listens for this action and reads the result from its "code" extra.
        IntentFilter intentFilter = new IntentFilter(
                "com.raltalor.housekeeping.WXPAY_RECEIVED");
        registerReceiver(payBroadCastReceiver,intentFilter);
        new DialogUtils.Builder(
                this).dialogEnum(DialogUtils.DialogEnum.PAY).OnPayListener(new DialogUtils.Builder.PayListener() {
            @Override
            public void OnPay(String payment) {
                // Connectivity is checked before contacting the server; without it only a toast is
                // shown and the dialog stays usable.
                if (!NetworkUtils.isNetworkAvaiable(PlaceOrderActivity.this)) {
                    ToastUtils.show(PlaceOrderActivity.this, R.string.msg_error_network);
                } else {
                    CustomDialogFragment.show(PlaceOrderActivity.this.getSupportFragmentManager(), R.string.msg_loading,
                            OrderPayActivity.class.getName());
                    // Capacity 2 matches the two parameters, orderId and payment.
                    HashMap<String, String> data = new HashMap<String, String>(2);
                    data.put("orderId", String.valueOf(mInfo.id));
                    data.put("payment", payment);
                    ApiUtils.post(PlaceOrderActivity.this, "http://api.service.example/wap/v1/order.pay", data, PayLogResultInfo.class,
                            new Response.Listener<PayLogResultInfo>() {
                                @Override
                                public void onResponse(PayLogResultInfo response) {
                                    // The loading dialog is dismissed first, so it closes on every
                                    // branch below.
                                    CustomDialogFragment.dismissDialog();
                                    if (O2OUtils.checkResponse(PlaceOrderActivity.this, response)) {
                                        if (response.data.payRequest != null) {
                                            // "weixin" goes to wechatPay; any other payment string
                                            // uses packages for Alipay, and an empty packages
                                            // value starts nothing.
                                            if ("weixin".equals(payment)) {
                                                wechatPay(response.data.payRequest);
                                            } else {
                                                try {
                                                    if (!TextUtils.isEmpty(response.data.payRequest.packages)) {
                                                        O2OService.alipay(PlaceOrderActivity.this,mHandler,response.data.payRequest.packages);
                                                    }
                                                } catch (Exception e) {
                                                    ToastUtils.show(PlaceOrderActivity.this, "支付失败");
                                                }
                                            }
                                        } else {
                                            ToastUtils.show(PlaceOrderActivity.this,
                                                    R.string.msg_error_order_pay);
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CustomDialogFragment.dismissDialog();
                            ToastUtils.show(PlaceOrderActivity.this,
                                    R.string.msg_error_order_pay);
                        }
                    });
                }
            }
        }).build().show();
    }
    @Override
    protected void onDestroy() {
        // Releases the receiver registered by the last goPay call.
        if (payBroadCastReceiver != null) {
            unregisterReceiver(payBroadCastReceiver);
        }
        super.onDestroy();
    }
    //微信支付
    private void wechatPay(WeixinPayRequest info) {
        // Copies the server-signed fields one for one into the SDK request; the API is registered
        // again before sending.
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
     * Receives Alipay results posted by O2OService.alipay. Only what == 30 is handled, and its obj
     * must be an AliPayResult.
     */
    Handler mHandler= new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==30){
                AliPayResult aliPayResult = (AliPayResult) msg.obj;
                String resultStatus = aliPayResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    //自定义一个对话框
                    new DialogUtils.Builder(
                            PlaceOrderActivity.this).dialogEnum(DialogUtils.DialogEnum.PROMPT)
                            .dialogCanceled(false).OnCloseDialogListener(new DialogUtils.Builder.CloseDialogListener() {
                        // Navigation waits until the user closes the prompt, which cannot be
                        // cancelled.
                        @Override
                        public void OnClose() {
                            Intent intents = new Intent(PlaceOrderActivity.this,
                                    OrderDetailActivity.class);
                            intents.putExtra("id",mInfo.id);
                            startActivity(intents);
                            // Result 99 is set for the calling activity before this screen
                            // finishes.
                            setResult(99);
                            finishActivity();
                        }
                    }).dialogContent("下单成功,等待处理接单").dialogTitleText("下单成功").dialogTitleImage(R.drawable.ico_prompt).build().show();
                } else {
                    // Any status other than 9000 shows the result text and sends the user to the
                    // payment page for the same order id.
                    ToastUtils.show(PlaceOrderActivity.this,aliPayResult.getResult());
                    Intent intents = new Intent(PlaceOrderActivity.this,
                            OrderPayActivity.class);
                    intents.putExtra("id",mInfo.id);
                    startActivity(intents);
                    setResult(99);
                    finishActivity();
                }
            }
        }
    };
    /**
     * One listener class serves all six clickable views and dispatches on the clicked view's id.
     */
    class orderChickLitener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.personal_data:
                    //个人车辆管理列表页面
                    Intent carIntent = new Intent(PlaceOrderActivity.this,CarListActivity.class);
                    carIntent.putExtra("isSelect", true);
                    // Request 99 routes the returned car to the car branch of onActivityResult.
                    startActivityForResult(carIntent, 99);
                    break;
                case R.id.position_bt:
                    // Switches to edit mode: hides the location display and copies the current
                    // address into the edit field.
                    location_image.setVisibility(View.GONE);
                    position_bt.setVisibility(View.GONE);
                    address_edi.setText(position_text.getText().toString());
                    position_text.setVisibility(View.GONE);
                    address_edi.setVisibility(View.VISIBLE);
                    complete_text.setVisibility(View.VISIBLE);
                    break;
                case R.id.complete_text:
                    // Switches back to display mode and copies the edited text into position_text,
                    // which submission reads.
                    location_image.setVisibility(View.VISIBLE);
                    position_bt.setVisibility(View.VISIBLE);
                    position_text.setText(address_edi.getText().toString());
                    position_text.setVisibility(View.VISIBLE);
                    address_edi.setVisibility(View.GONE);
                    complete_text.setVisibility(View.GONE);
                    //收缩软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard to collapse it after editing the address.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                case R.id.annotation_service_layout://备注填写页面
                    Intent inIntent = new Intent(PlaceOrderActivity.this, InputBoxDialogActivity.class);
                    // The current remark is passed along so the input screen can pre-fill it.
                    inIntent.putExtra("data",annotation_service_text.getText().toString());
                    startActivityForResult(inIntent, 101);
                    break;
                case R.id.voucher_pressed_layout:
                    Intent vIntent = new Intent(PlaceOrderActivity.this, VoucherListActivity.class);
                    startActivityForResult(vIntent, 88);
                    break;
                case R.id.play_money_text_layout://提交订单
                    // The goods and staff texts stay empty until initloadData succeeds, so this
                    // stops submission before the details have loaded.
                    if (goods_text.getText() != null && !goods_text.getText().toString().equals("") &&
                            staff_text.getText() !=null && !staff_text.getText().toString().equals(""))
                    {
                        orderLoadData();
                    }else {
                        ToastUtils.show(PlaceOrderActivity.this,R.string.order_error);
                    }
                    break;
            }
        }
    }
    /**
     * Reads the WeChat result from the "code" extra. A missing code gives -1, which matches no
     * case here and does nothing.
     */
    class PayBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("code", -1);
            Log.e("orderpay",code+"");
            switch (code) {
                // On success the prompt is shown, but the screen opens the order detail and
                // finishes right away, without waiting for the prompt to close.
                case BaseResp.ErrCode.ERR_OK:
                    //自定义一个对话框
                    new DialogUtils.Builder(
                            PlaceOrderActivity.this).dialogEnum(DialogUtils.DialogEnum.PROMPT).dialogCanceled(false).OnCloseDialogListener(new DialogUtils.Builder.CloseDialogListener() {
                        @Override
                        public void OnClose() {
                        }
                    }).dialogContent("下单成功,等待处理接单").dialogTitleText("下单成功").dialogTitleImage(R.drawable.ico_prompt).build().show();
                    ToastUtils.show(PlaceOrderActivity.this, R.string.msg_success_pay);
                    Intent intenta = new Intent(PlaceOrderActivity.this,
                            OrderDetailActivity.class);
                    intenta.putExtra("id",mInfo.id);
                    startActivity(intenta);
                    finishActivity();
                    break;
                // A payment error and a user cancel both lead to the payment page for the same
                // order id so payment can be retried.
                case BaseResp.ErrCode.ERR_COMM:
                    ToastUtils.show(PlaceOrderActivity.this, R.string.msg_error_pay);
                    Intent intentc = new Intent(PlaceOrderActivity.this,
                            OrderPayActivity.class);
                    intentc.putExtra("id",mInfo.id);
                    startActivity(intentc);
                    finishActivity();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtils.show(PlaceOrderActivity.this, R.string.msg_error_pay_cancel);
                    Intent intents = new Intent(PlaceOrderActivity.this,
                            OrderPayActivity.class);
                    intents.putExtra("id",mInfo.id);
                    startActivity(intents);
                    finishActivity();
                    break;
                default:
                    break;
            }
        }
    }
}
