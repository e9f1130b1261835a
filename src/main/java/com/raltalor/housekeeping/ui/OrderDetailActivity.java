/*
 * Shows the details of one order and the actions allowed on it, built from an OrderInfo passed in
 * the launching intent or fetched from the server by id. loadData posts the id with Volley, and
 * its success path stores the order and calls initView. initView picks status visuals and wires
 * the order buttons, then hands off to initData, which fills in prices, times, address and contact
 * actions. A broadcast, a finished child screen or a completed button action can each call
 * loadData again, which rebuilds the whole screen from the fresh order. The countdown timer in
 * `time` is shared state that initView and onDestroy both cancel.
 */
package com.raltalor.housekeeping.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.hand.InterFace;
import com.raltalor.housekeeping.model.ExtrasInfo;
import com.raltalor.housekeeping.model.OrderInfo;
import com.raltalor.housekeeping.model.OrderPromotionInfo;
import com.raltalor.housekeeping.model.result.BaseResult;
import com.raltalor.housekeeping.model.result.OrderResultInfo;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.app.IntentUtils;
import com.zongyou.library.util.DateUtil;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.json.JSONHelper;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;
import com.zongyou.library.widget.CustomImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderDetailActivity extends BaseActivity implements BaseActivity.TitleListener {

    /**
     * Order key sent to the server; 0 means no id was supplied in the intent.
     */
    private int mOrderId;
    /**
     * Current order shown on screen; every view-building method reads it and assumes it is
     * non-null.
     */
    private OrderInfo mOrderInfo;
    /**
     * Countdown and time label, shared between the status branches and TimeCount, which writes to
     * it on every tick.
     */
    private TextView order_down_time;
    /**
     * Running countdown, if any; kept so a rebuild or onDestroy can cancel it.
     */
    private TimeCount time;
    private ImageView statusFlowImage;
    private TextView order_evaluation;
    private LinearLayout evaluate_layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        setTitleListener(this);
        // Registered before either load path, so a refresh broadcast is caught even while the
        // first request is in flight; onDestroy undoes it.
        registerBroadcastReceiver();
        Intent intent = getIntent();
        // Getting an id means the order must be fetched; getting 0 means the caller must have
        // passed the whole order as a Parcelable under "data".
        mOrderId = intent.getIntExtra("id", 0);
        if (mOrderId == 0) {
            mOrderInfo = intent.getParcelableExtra("data");
            if (mOrderInfo != null) {
                // The id is copied from the parcel so that later reloads from loadData can query
                // the server for this order.
                mOrderId = mOrderInfo.id;
                initView();
            } else {
                ToastUtils.show(this, R.string.msg_error_order_detail);
                finishActivity();
            }
        } else {
            loadData();
        }
    }

    private void loadData() {
        // With no network the screen finishes at once, but a failed or empty response below only
        // shows a toast and leaves the screen open.
        if (NetworkUtils.isNetworkAvaiable(this)) {
            HashMap<String, String> data = new HashMap<String, String>(1);
            data.put("orderId", String.valueOf(mOrderId));
            ApiUtils.post(this, "http://api.service.example/wap/v1/order.detail",
                    data, OrderResultInfo.class, new Response.Listener<OrderResultInfo>() {
                        @Override
                        public void onResponse(OrderResultInfo response) {
                            // checkResponse decides whether the server reply counts as success;
                            // only then is data inspected, and only non-null data replaces
                            // mOrderInfo.
                            if (O2OUtils.checkResponse(OrderDetailActivity.this, response)) {
                                if (response.data != null) {
                                    mOrderInfo = response.data;
                                    initView();
                                } else {
                                    ToastUtils.show(OrderDetailActivity.this, R.string.msg_error_order_detail);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ToastUtils.show(OrderDetailActivity.this, R.string.msg_error_order_detail);

                        }
                    });
        } else {
            ToastUtils.show(this, R.string.msg_error_network);
            finishActivity();
        }
    }

    private void initView() {
        // A reload replaces the countdown of the order as it was.
        if (time != null) {
            time.cancel();
        }
        statusFlowImage = (ImageView) findViewById(R.id.statusFlowImage);
        order_evaluation= (TextView) findViewById(R.id.order_evaluation);
        evaluate_layout = (LinearLayout) findViewById(R.id.evaluate_layout);
        // The status image is set only when the lookup yields a positive resource id, so an
        // unmapped value keeps whatever image the layout already shows.
        if(InterFace.STATUS_FLOW_IMAGE.getImageView(mOrderInfo.statusFlowImage)>0) {
            statusFlowImage.setImageResource(InterFace.STATUS_FLOW_IMAGE.getImageView(mOrderInfo.statusFlowImage));
        }
        //是否能投诉，true:能，false:不能
        if(!mOrderInfo.isCanComplain){
            findViewById(R.id.report_text).setVisibility(View.GONE);
        }
        //=============================== 一些状态选择 =======================================
        if (mOrderInfo.status == 100) {
            setViewImage(R.id.status_image, R.drawable.order_refund_money);
            setViewText(R.id.status_text, R.string.platform_pay);
            findViewById(R.id.order_top_layout).setVisibility(View.VISIBLE);
        } else if (mOrderInfo.status == 106) {
            setViewImage(R.id.status_image, R.drawable.order_success);
            setViewText(R.id.status_text, R.string.order_start_persone);
            order_down_time = (TextView) findViewById(R.id.order_down_time);
            Drawable drawable = getResources().getDrawable(R.drawable.clock_image);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            order_down_time.setCompoundDrawables(drawable,null,null,null);
            // appointTime is in seconds; multiplying by 1000L turns it into milliseconds in long
            // arithmetic, so large timestamps do not overflow int.
            order_down_time.setText(DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", mOrderInfo.appointTime * 1000L));
            findViewById(R.id.order_top_layout).setVisibility(View.VISIBLE);
        } else if (mOrderInfo.status == 107 || mOrderInfo.status == 108) {
            setViewImage(R.id.status_image, R.drawable.order_success);
            setViewText(R.id.status_text, R.string.order_clean_retuen_time);
            setViewText(R.id.order_down_time, DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", mOrderInfo.serviceEndTime * 1000L));
            findViewById(R.id.order_top_layout).setVisibility(View.VISIBLE);
        } else if (mOrderInfo.status == 109) {
            setViewImage(R.id.status_image, R.drawable.order_success);
            setViewText(R.id.status_text, R.string.severaok);
            findViewById(R.id.order_top_layout).setVisibility(View.VISIBLE);
        } else if (mOrderInfo.status == 301
                || mOrderInfo.status == 302
                || mOrderInfo.status == 303) {
            setViewImage(R.id.status_image, R.drawable.order_refund_car);
            setViewText(R.id.status_text, R.string.platform_rejection);
            setViewText(R.id.status_text_remind, R.string.platform_rejection_text);
            findViewById(R.id.order_top_layout).setVisibility(View.VISIBLE);
        } else if (mOrderInfo.status == 400) {
            setViewImage(R.id.status_image, R.drawable.order_refund);
            setViewText(R.id.status_text, R.string.refund_order);
            setViewText(R.id.status_text_remind, R.string.refund_order_text);
            findViewById(R.id.order_top_layout).setVisibility(View.VISIBLE);
        } else if (mOrderInfo.status == 101) {
            findViewById(R.id.order_top_layout).setVisibility(View.VISIBLE);
            setViewImage(R.id.status_image, R.drawable.order_success);
            setViewText(R.id.status_text, R.string.order_success_text);
            // Status 101 shows the seller-confirm deadline as text and starts a live countdown
            // from getEndSellerConfirm without the clock icon.
            setViewText(R.id.status_text_remind, getString(R.string.order_five_success_text, mOrderInfo.getSellerConfirmEndTime()));
            downTimer(mOrderInfo.getEndSellerConfirm(),false);
        } else if (mOrderInfo.status == 105
                || mOrderInfo.status == 104) {
            findViewById(R.id.order_top_layout).setVisibility(View.VISIBLE);
            setViewImage(R.id.status_image, R.drawable.order_success);
            setViewText(R.id.status_text, R.string.order_start_persone);
            order_down_time = (TextView) findViewById(R.id.order_down_time);
            Drawable drawable = getResources().getDrawable(R.drawable.clock_image);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
            order_down_time.setCompoundDrawables(drawable,null,null,null);
            order_down_time.setText(DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", mOrderInfo.appointTime * 1000L));
            findViewById(R.id.order_top_layout).setVisibility(View.VISIBLE);
        } else if (mOrderInfo.status == 102 || mOrderInfo.status == 103) {
            setViewImage(R.id.status_image, R.drawable.order_success);
            setViewText(R.id.status_text, R.string.order_success_accept);
            TextView timeText = (TextView) findViewById(R.id.order_down_time);
            // Unlike statuses 104 to 106, this label gets a price colour and no clock icon.
            timeText.setTextColor(getResources().getColor(R.color.price_item));
            timeText.setText(DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", mOrderInfo.appointTime * 1000L));
            findViewById(R.id.order_top_layout).setVisibility(View.VISIBLE);
        } else if (mOrderInfo.status == 200) {
            if(mOrderInfo.isRate==false){
                order_evaluation.setVisibility(View.VISIBLE);
                order_evaluation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent evIntent = new Intent(OrderDetailActivity.this,EvaluationAddActivity.class);
                        evIntent.putExtra("id", mOrderInfo.id);
                        // Request code 101 is what onActivityResult watches; a 99 result from here
                        // triggers a reload.
                        startActivityForResult(evIntent, 101);
                    }
                });
                setViewImage(R.id.status_image, R.drawable.order_success);
                setViewText(R.id.status_text, R.string.order_success_evaluation);
            }else if(mOrderInfo.isRate==true){
                if(mOrderInfo.goods.priceType!=0){
                    order_evaluation.setText(R.string.see_evaluate);
                    order_evaluation.setVisibility(View.VISIBLE);
                    order_evaluation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent evIntent = new Intent(OrderDetailActivity.this,EvaluationListActivity.class);
                            // Both ids are passed as strings built by concatenation, not as ints.
                            evIntent.putExtra("goodsId", ""+mOrderInfo.goods.id);
                            evIntent.putExtra("staffId", ""+mOrderInfo.staff.id);
                            startActivityForResult(evIntent, 101);
                        }
                    });
                    setViewImage(R.id.status_image, R.drawable.order_success);
                    setViewText(R.id.status_text, R.string.order_success_evaluation);
                }else{
                    // This inline path runs only for priceType 0 and a non-null orderRate; it
                    // hides the top status area and shows the evaluation layout instead.
                    if(mOrderInfo.orderRate!=null){
                        evaluate_layout.setVisibility(View.VISIBLE);
                        findViewById(R.id.order_top_layout).setVisibility(View.GONE);
                        // Only "good", "neutral" and "bad" set a label; any other result leaves
                        // evaluate_type as the layout defines it.
                        if(mOrderInfo.orderRate.result.equals("good")){
                            setViewText(R.id.evaluate_type, R.string.high_opinion);
                        }else if(mOrderInfo.orderRate.result.equals("neutral")){
                            setViewText(R.id.evaluate_type, R.string.mid_opinion);
                        }else if(mOrderInfo.orderRate.result.equals("bad")){
                            setViewText(R.id.evaluate_type, R.string.low_opinion);
                        }
                        CustomImageView image1 =  (CustomImageView)findViewById(R.id.order_evaluate_image1);
                        CustomImageView image2 =  (CustomImageView)findViewById(R.id.order_evaluate_image2);
                        // Up to two review images are shown; image1 needs at least one URL and
                        // image2 at least two, otherwise each is hidden.
                        if(mOrderInfo.orderRate.images!=null && mOrderInfo.orderRate.images.size()>0){
                            image1.setDefaultImageResId(R.drawable.default_ico);
                            image1.setErrorImageResId(R.drawable.default_ico);
                            image1.setImageUrl(mOrderInfo.orderRate.images.get(0), RequestManager.getImageLoader());
                            image1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent imageIntent = new Intent(OrderDetailActivity.this,ViewImageActivity.class);
                                    // The full image list goes to the viewer together with the
                                    // tapped index, so the viewer can page through every image,
                                    // not only the first two.
                                    imageIntent.putStringArrayListExtra("data", (ArrayList) mOrderInfo.orderRate.images);
                                    imageIntent.putExtra("index",0);
                                    startActivity(imageIntent);
                                }
                            });
                        }else{
                            image1.setVisibility(View.GONE);
                        }
                        setViewText(R.id.my_evaluate_texts, mOrderInfo.orderRate.content);

                        if(mOrderInfo.orderRate.images!=null &&mOrderInfo.orderRate.images.size()>1){
                            image2.setDefaultImageResId(R.drawable.default_ico);
                            image2.setErrorImageResId(R.drawable.default_ico);
                            image2.setImageUrl(mOrderInfo.orderRate.images.get(1), RequestManager.getImageLoader());
                            image2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent imageIntent = new Intent(OrderDetailActivity.this,ViewImageActivity.class);
                                    imageIntent.putStringArrayListExtra("data", (ArrayList) mOrderInfo.orderRate.images);
                                    imageIntent.putExtra("index",1);
                                    startActivity(imageIntent);
                                }
                            });
                        }else {
                            image2.setVisibility(View.GONE);
                        }
                        if(mOrderInfo.orderRate.createTime>0){
                            setViewText(R.id.my_evaluate_time, DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", mOrderInfo.orderRate.createTime * 1000L));
                        }
                        // A positive replyTime is what signals a seller reply; without one, the
                        // reply text, its time and its heading are all hidden.
                        if(mOrderInfo.orderRate.replyTime>0){
                            setViewText(R.id.business_reply, mOrderInfo.orderRate.reply);
                            setViewText(R.id.business_reply_time, DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", mOrderInfo.orderRate.replyTime*1000));
                        }else{
                            findViewById(R.id.business_reply_time).setVisibility(View.GONE);
                            findViewById(R.id.business_reply_text).setVisibility(View.GONE);
                            findViewById(R.id.business_reply).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }else{
            // Any status not handled above hides the top status area together with the two related
            // layout pieces.
            findViewById(R.id.order_top_layout).setVisibility(View.GONE);
            findViewById(R.id.empty_lay).setVisibility(View.GONE);
            findViewById(R.id.jiange).setVisibility(View.GONE);
        }
        //=============================== 按钮选择 =======================================

        O2OUtils.setOrderListButton(this, getSupportFragmentManager(), null,(Button) findViewById(R.id.order_btn_1), (Button) findViewById(R.id.order_btn_2), mOrderInfo,
        new com.raltalor.housekeeping.hand.Callback() {
                    @Override
                    public void onCallback(BaseResult result, int mTextRes) {
                        // A null result means the action did not succeed, so nothing happens.
                        if (result != null) {
                            if (R.string.cancel_order == mTextRes) {
                            // Result code 99 tells the launching screen that the order changed;
                            // cancel and delete both close this screen because the order no longer
                            // applies here.
                            setResult(99);
                            finish();
                            } else if (R.string.order_delete == mTextRes) {
                                setResult(99);
                                finish();
                            } else if (R.string.complete_ok == mTextRes) {
                                // After completion the order stays open, so it is reloaded to show
                                // its new status.
                                loadData();
                            }
                        }
                    }
                });

        //==================================数值填充=========================================
        initData();

    }

    private void initData() {
        // priceType 0 gets the wash layout with pickup and return times and hides the staff name;
        // every other type shows a price with a unit suffix and one service time.
        if(mOrderInfo.goods.priceType==0){
            findViewById(R.id.wash_layout).setVisibility(View.VISIBLE);
            // goodsDuration is in seconds and integer division truncates to whole days, e.g.
            // 259200 / 3600 / 24 = 3, while 200000 gives 2.
            setViewText(R.id.order_days, getString(R.string.return_time_days,(mOrderInfo.goodsDuration/3600/24)));
            findViewById(R.id.see_goods_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击按钮查看衣物详情
                    Intent cIntent = new Intent(OrderDetailActivity.this,CheckClothesActivity.class);
                    // orderServiceExpand is passed as Serializable, so its runtime type must
                    // implement Serializable or the cast fails.
                    cIntent.putExtra("data", (Serializable) mOrderInfo.orderServiceExpand);
                    startActivity(cIntent);
                }
            });
            setViewText(R.id.server_price, textColor(getString(R.string.return_time_text,DateUtil.UTC2GMT("yyyy-MM-dd HH:mm",1000L*mOrderInfo.appointTime))));
            setViewText(R.id.time_detail_text,textColor(getString(R.string.return_you_time_text,DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", mOrderInfo.serviceEndTime*1000L))));
            findViewById(R.id.staff_name).setVisibility(View.GONE);
        }else{
            findViewById(R.id.wash_layout).setVisibility(View.GONE);
            if(mOrderInfo.goods.priceType==2){
                // priceType 2 gets one unit suffix; every other nonzero type gets the other.
                setViewText(R.id.server_price, textColor(getString(R.string.server_business_prices, mOrderInfo.goods.price)+"元/时"));
            }else{
                setViewText(R.id.server_price, textColor(getString(R.string.server_business_prices, mOrderInfo.goods.price)+"元/次"));
            }

            setViewText(R.id.time_detail_text, textColor(getString(R.string.report_servcie_date, DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", mOrderInfo.appointTime * 1000L))));
        }
        setViewText(R.id.order_time, textColor(getString(R.string.order_time_arg,DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", mOrderInfo.createTime*1000L))));
        // extras is a JSON string; an empty value and the literal text "null" are both treated as
        // absent and hide the consumables line.
        if(!TextUtils.isEmpty(mOrderInfo.extras)&& !"null".equals(mOrderInfo.extras)){
            ExtrasInfo extras = JSONHelper.parseObject(mOrderInfo.extras, ExtrasInfo.class);
            // If extras parses but has no consumables, the line is left unchanged rather than
            // hidden.
            if(extras!=null&&!TextUtils.isEmpty(extras.consumables)){
                SpannableStringBuilder style = new SpannableStringBuilder(getResources().getText(R.string.consumables)+"："+extras.consumables);
                // Only the first eight characters, the label and separator, are greyed; the value
                // keeps the default colour.
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.shallow_gray_text)), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                setViewText(R.id.consumables_text, style);
            }
        }else{
            findViewById(R.id.consumables_text).setVisibility(View.GONE);

        }
        // The cleaning supplies line is hidden when there is no JzCleaning object or its text is
        // exactly empty.
        if(mOrderInfo.JzCleaning==null || "".equals(mOrderInfo.JzCleaning.cleaning)){
            findViewById(R.id.cleaning_supplies_text).setVisibility(View.GONE);
        }else{
            setViewText(R.id.cleaning_supplies_text,textColor(getResources().getText(R.string.cleaning_supplies)+"："+mOrderInfo.JzCleaning.cleaning));
        }
        setViewText(R.id.address_detail_text, textColor(getString(R.string.service_address_arg, mOrderInfo.address)));
        setViewText(R.id.remarks_tostring, mOrderInfo.buyRemark);
        SpannableStringBuilder style = new SpannableStringBuilder("￥"+ mOrderInfo.payFee+"元");
        // The span stops one character short of the end, so the trailing unit stays uncoloured;
        // e.g. "￥30元" has length 4 and characters 0 to 2 turn red.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_price)), 0, style.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(mOrderInfo.goods.priceType!=0){
            // Duration shown in whole hours by integer division, e.g. 7200 gives 2 and 5400 gives
            // 1.
            setViewText(R.id.my_pay_text_time,"("+mOrderInfo.goodsDuration/3600+"小时)");
        }
        setViewText(R.id.my_pay_text,style);
        setViewText(R.id.order_sn, textColor(getString(R.string.order_sn_arg, mOrderInfo.sn)));
        if (mOrderInfo.goods != null) {
            setViewText(R.id.goods_name, mOrderInfo.goods.name);

        }
        if (mOrderInfo.staff != null) {
            setViewText(R.id.staff_name, textColor(getString(R.string.business_name, mOrderInfo.staff.name)));
        }
        // A null promotion leaves the coupon text as the layout defines it.
        initCouponInfo(mOrderInfo.promotion);
        setViewText(R.id.pay_call, R.string.contact_he);
        setViewClickListener(R.id.pay_call, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrderInfo != null && mOrderInfo.mobile != null) {
                    try {
                        // Dials the number saved under "service_tel" in preferences, falling back
                        // to the order's own mobile when none is saved; this runs only if the
                        // order has a mobile, and any failure is printed and swallowed.
                        IntentUtils.dial(OrderDetailActivity.this, PreferenceUtils.getValue(OrderDetailActivity.this,"service_tel",mOrderInfo.mobile));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
        setViewClickListener(R.id.report_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rIntent = new Intent(OrderDetailActivity.this, ReportOrderActivity.class);
                // The whole order is passed as a Parcelable under "data", matching the extra
                // onCreate accepts.
                rIntent.putExtra("data",mOrderInfo);
                startActivity(rIntent);
            }
        });
        setViewClickListener(R.id.report2_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent rIntent = new Intent(OrderDetailActivity.this,ReportOrderActivity.class);
                rIntent.putExtra("data",mOrderInfo);
                startActivity(rIntent);
            }
        });
    }
    
    @Override
    public void setTitle(TextView title, ImageButton left, Button right) {
        // Only the title text is set; the left and right title buttons are left untouched.
        title.setText(R.string.order_detail);
    }

    /**
     * Shows the discount as a negative amount with a currency sign; does nothing when the order
     * has no promotion.
     */
    private void initCouponInfo(OrderPromotionInfo promotionInfo) {
        if (promotionInfo != null) {
            TextView tv = (TextView) findViewById(R.id.order_coupon);

            tv.setText("-\uffe5" + promotionInfo.discountFee + "元");
        }
    }
    //倒计时
    private void downTimer(long remainingMillis, boolean showClock) {
        // A non-positive remainder starts no timer, so the label keeps whatever text it had and
        // `time` stays as it was.
        if (remainingMillis > 0) {
            order_down_time = (TextView) findViewById(R.id.order_down_time);
            if (showClock) {
                Drawable drawable = getResources().getDrawable(R.drawable.clock_image);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                order_down_time.setCompoundDrawables(drawable, null, null, null);
            }
            // Ticks once per second; the timer is kept in `time` so initView and onDestroy can
            // cancel it.
            time = new TimeCount(remainingMillis, 1000);
            time.start();
        }
    }

    /**
     * Non-static inner timer that writes straight to the activity's order_down_time field, so that
     * field must be bound before start.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {
            // The final frame always reads as zero minutes and zero seconds, whatever the last
            // tick showed.
            order_down_time.setText("00:00");
        }
        @Override
        public void onTick(long millisUntilFinished) {
            order_down_time.setText(getTimes(millisUntilFinished));
        }
    }

    /**
     * Formats milliseconds as two-digit minutes and seconds with no hour part, so minutes can
     * exceed 59; e.g. 125000 gives 125 s, "02:05", and 3725000 gives "62:05".
     */
    private String getTimes(long millis) {
        String minutes = "";
        String seconds = "";
        if (millis == 0) {
            // A remainder of exactly 0 reloads the order instead of formatting, and the method
            // then returns only the colon separator.
            loadData();
        } else {
            int totalSeconds = (int) (millis / 1000);
            if (totalSeconds % 60 == 0) {
                seconds = "00";
            } else if (totalSeconds % 60 < 10) {
                seconds = "0" + totalSeconds % 60;
            } else {
                seconds = "" + totalSeconds % 60;
            }
            if (totalSeconds / 60 == 0) {
                minutes = "00";
            } else if (totalSeconds / 60 < 10) {
                minutes = "0" + totalSeconds / 60;
            } else {
                minutes = "" + totalSeconds / 60;
            }
        }
        return minutes + ":" + seconds;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only result code 99 counts; request 100 passes the change up to this screen's caller and
        // closes, while 101 and 102 reload the order here.
        if (requestCode == 100 && resultCode == 99) {
            setResult(99);
            finish();
        }else if(requestCode==101 && resultCode == 99){
            loadData();
        }else if(requestCode==102 && resultCode == 99){
            loadData();
        }
    }
    /**
     * Greys the first five characters of txt, the label part of each line; txt must be at least
     * five characters long or setSpan throws an IndexOutOfBoundsException.
     */
    private SpannableStringBuilder textColor(String txt){
        SpannableStringBuilder style = new SpannableStringBuilder(txt);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.shallow_gray_text)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }

    private void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // The action string is the fully qualified class name, so any component sending a
        // broadcast with it makes this screen reload.
        myIntentFilter.addAction("com.raltalor.housekeeping.ui.OrderDetailActivity");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    // 注册接收广播
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the check simply repeats it
            // before reloading.
            if (intent.getAction().equals("com.raltalor.housekeeping.ui.OrderDetailActivity")) {
                loadData();
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Always unregisters because onCreate always registers, even when the screen finished
        // early for lack of data or network.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (time != null) {
            // Stops the countdown so it cannot keep updating a destroyed screen or call loadData
            // after it is gone.
            time.cancel();
        }
    }


}
