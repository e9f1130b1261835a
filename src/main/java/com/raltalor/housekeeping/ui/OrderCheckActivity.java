/*
 * Shows an order confirmation screen and submits the order. onCreate reads an OrderCheckInfo from
 * the "data" intent extra, and initView fills the views from it. initView also pre-fills the
 * contact fields from the stored UserInfo and shows a locally computed total. Picking a coupon
 * from a lazily built, paged dialog asks the server to re-price the order. Any failure drops the
 * coupon and restores the local price. Submitting checks the name and mobile, then posts the order
 * and opens the detail or payment screen. mInfo, mUsePromotion, mCouponDatas and mLoadingCoupon
 * are the state shared across these callbacks.
 */
package com.raltalor.housekeeping.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.OrderCheckInfo;
import com.raltalor.housekeeping.model.PromotionInfo;
import com.raltalor.housekeeping.model.UserInfo;
import com.raltalor.housekeeping.model.UserPromotion;
import com.raltalor.housekeeping.model.request.OrderCreateRequestInfo;
import com.raltalor.housekeeping.model.result.OrderAmountResultInfo;
import com.raltalor.housekeeping.model.result.OrderResultInfo;
import com.raltalor.housekeeping.model.result.ValueVoucherResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.app.AppUtils;
import com.zongyou.library.util.DateUtil;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.NumberUtils;
import com.zongyou.library.util.RegexUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderCheckActivity extends BaseActivity implements View.OnClickListener {

    private static final String     TAG              = OrderCheckActivity.class.getSimpleName();

    private EditText                mMobileET;

    private EditText                mRemarkET;

    private TextView                mCouponNameTV;

    private ImageButton             mTitleLeftBtn;

    private TextView                mTitleTV;

    private TextView                mAmountTV;

    private TextView                mSubscribeTimeTV;

    private TextView                mServiceAddressTV;

    private TextView                mServiceDetaileTV;

    private TextView                mServiceNameTV;

    private TextView                mBusinessNameTV;

    /**
     * Order snapshot passed in by the caller. Nearly every method reads it: price is a numeric
     * string, duration is in hours, and staffInfo and serviceAddress are dereferenced without null
     * checks.
     */
    private OrderCheckInfo          mInfo;

    /**
     * Built on first use by initCouponDialog and then reused, so coupons already loaded survive
     * closing and reopening the dialog.
     */
    private Dialog                  mCouponDialog;

    /**
     * Accumulates every coupon page received so far. Its size also decides which page
     * queryCouponList asks for next, so it must only grow by whole server pages.
     */
    private List<UserPromotion>     mCouponDatas     = new ArrayList<UserPromotion>();

    private ListView                mCouponListView;

    private CommonAdapter<UserPromotion> mCouponAdapter;

    /**
     * True while a coupon page request is in flight. It stops the scroll listener from firing a
     * second request for the same page.
     */
    private boolean                 mLoadingCoupon;

    /**
     * The coupon the user picked, or null for none. computeAmount and orderCreate read it, and
     * every failure path resets it to null together with the label and the total.
     */
    private UserPromotion           mUsePromotion;

    private EditText                mNameET;

    private ImageView               mTitleRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_check);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_image);
        mTitleLeftBtn = (ImageButton) findViewById(R.id.title_left);
        mTitleTV = (TextView) findViewById(R.id.title);
        mTitleTV.setText(R.string.order_check);
        mTitleRight=(ImageView) findViewById(R.id.title_right);
        mTitleRight.setImageResource(R.drawable.order_konw);
        mTitleRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OrderCheckActivity.this, WebViewActivity.class);
				intent.putExtra("url", "http://wap.service.example/More/notice");				
				OrderCheckActivity.this.startActivity(intent);
				
			}
		});
        mTitleLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // mInfo must be set before initView, which dereferences it throughout. A missing extra
        // would make initView throw.
        mInfo = (OrderCheckInfo) getIntent().getSerializableExtra("data");
        initView();
    }

    private void initView() {
        mBusinessNameTV = (TextView) mViewFinder.find(R.id.order_check_business);
        mServiceNameTV = (TextView) mViewFinder.find(R.id.order_check_service);
        mServiceDetaileTV = (TextView) mViewFinder.find(R.id.order_check_service_detail);
        mSubscribeTimeTV = (TextView) mViewFinder.find(R.id.order_check_subscribe_time);
        mServiceAddressTV = (TextView) mViewFinder.find(R.id.order_check_service_address);

        // Each view is looked up before it is filled. updateAmount and initCouponInfo below depend
        // on mAmountTV and mCouponNameTV already being assigned.
        mServiceNameTV.setText(getString(R.string.service_name_arg, mInfo.goodName));
        mServiceDetaileTV.setText(mInfo.goodDetail);
        mSubscribeTimeTV.setText(mInfo.serviceTime);
        mServiceAddressTV.setText(mInfo.serviceAddress.address);

        mAmountTV = (TextView) mViewFinder.find(R.id.order_check_amount);
        mNameET = (EditText) mViewFinder.find(R.id.order_check_name);
        mMobileET = (EditText) mViewFinder.find(R.id.order_check_mobile);
        mRemarkET = (EditText) mViewFinder.find(R.id.order_check_remark);
        mViewFinder.find(R.id.order_check_ok).setOnClickListener(OrderCheckActivity.this);
        mViewFinder.find(R.id.order_check_coupon_container).setOnClickListener(OrderCheckActivity.this);
        mCouponNameTV = (TextView) mViewFinder.find(R.id.order_check_coupon_tv);
        // Starts with the "no coupon" label, since no promotion is chosen yet.
        initCouponInfo(null);
        mBusinessNameTV.setText(getString(R.string.business_name, mInfo.staffInfo.name));
        setViewVisible(R.id.ll_service_person, View.VISIBLE);
        // The duration row only appears for hour-based goods. A duration of 0 hides it, and
        // updateAmount then bills a single unit.
        if (mInfo.duration > 0) {
            setViewVisible(R.id.ll_service_duration_time, View.VISIBLE);
            setViewText(R.id.tv_service_duration_time, getString(R.string.duration_hour_arg, mInfo.duration));
        } else
            setViewVisible(R.id.ll_service_duration_time, View.GONE);
        // The account name pre-fills the name field only when it is non-empty, so the field stays
        // blank otherwise.
        UserInfo user = PreferenceUtils.getObject(this, UserInfo.class);
        if (!TextUtils.isEmpty(user.name)) {
            mNameET.setText(user.name);
        }
        // A phone number carried by the order takes precedence over the account's mobile.
        if (TextUtils.isEmpty(mInfo.tel))
            mMobileET.setText(user.mobile);
        else
            mMobileET.setText(mInfo.tel);
        // The price string is parsed here, so a non-numeric price throws before the screen
        // finishes loading.
        updateAmount(Double.valueOf(mInfo.price), mInfo.duration);
        initGoodImage(mInfo.goodImage);

    }

    /**
     * Loads the product picture through the shared Volley ImageLoader. The catch covers anything
     * get throws synchronously, and the image view is simply left unchanged.
     */
    private void initGoodImage(String url) {
        try {
            final ImageView ivGood = (ImageView) findViewById(R.id.iv_good);
            RequestManager.getImageLoader().get(url, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Load Image: " + error.getMessage());
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    // Volley can call onResponse immediately with no bitmap when the image is not
                    // cached yet, then again once it arrives. The null check skips that first
                    // call.
                    if (response.getBitmap() != null) {
                        ivGood.setImageBitmap(response.getBitmap());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders price times duration into the total label. For example, price 35.0 and duration 3
     * format as 105.00 inside the total_arg text, while duration 0 shows 35.00.
     */
    private void updateAmount(double price, int duration) {
        // a non-positive duration is billed as a single unit
        if (duration <= 0) duration = 1;
        String amount= getString(R.string.total_arg, NumberUtils.formatDecimal2(price * duration));
        Spannable WordtoSpan = new SpannableString(amount);        
        // The spans assume the formatted total_arg text has a three-character prefix. That prefix
        // keeps the normal size, and everything after it becomes large, pink and bold; a result
        // shorter than three characters would make setSpan throw.
        WordtoSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.text_size)),0, 3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.text_size_large)),3, amount.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink)), 3,amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        WordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 3,amount.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       
        mAmountTV.setText(WordtoSpan);
    }

    /**
     * Asks the server for the payable amount with the chosen coupon applied. A loading dialog
     * stays up until either callback dismisses it.
     */
    private void computeAmount() {
        if (NetworkUtils.isNetworkAvaiable(this)) {
            CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading, OrderCheckActivity.class
                    .getName());
            HashMap<String, String> data = new HashMap<String, String>(2);
            data.put("goodsId", String.valueOf(mInfo.goodsId));
            // The server expects seconds, so 2 hours is sent as 7200. Goods without a duration
            // omit the key entirely.
            if (mInfo.duration > 0)
                data.put("duration", String.valueOf(mInfo.duration * 3600));
            if (mUsePromotion != null)
                data.put("promotionSn", mUsePromotion.sn);
            ApiUtils.post(this, "http://api.service.example/wap/v1/order.moneycompute", data, OrderAmountResultInfo.class,
                    new Response.Listener<OrderAmountResultInfo>() {
                        @Override
                        public void onResponse(OrderAmountResultInfo response) {
                            CustomDialogFragment.dismissDialog();
                            if (O2OUtils.checkResponse(OrderCheckActivity.this, response)) {
                                    // payMoney is already the final total, so it is passed with
                                    // duration 1 to avoid multiplying it again.
                                    updateAmount(response.data.payMoney, 1);
                            } else {
                                // If the server rejects the coupon, the selection is dropped and
                                // the local price restored. This keeps the shown total from
                                // including a discount that was never confirmed.
                                mUsePromotion = null;
                                initCouponInfo(null);
                                updateAmount(Double.valueOf(mInfo.price), mInfo.duration);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CustomDialogFragment.dismissDialog();
                            ToastUtils.show(OrderCheckActivity.this, R.string.msg_error_order_submit);
                            mUsePromotion = null;
                            initCouponInfo(null);
                            updateAmount(Double.valueOf(mInfo.price), mInfo.duration);
                        }
                    });
        } else {
            ToastUtils.show(this, R.string.msg_error_network);
            mUsePromotion = null;
            initCouponInfo(null);
            updateAmount(Double.valueOf(mInfo.price), mInfo.duration);
        }
    }

    /**
     * Creates the coupon dialog, its list, adapter and listeners only once, then shows it. Only
     * the first call clears the list and requests page 1.
     */
    private void initCouponDialog() {
        if (mCouponDialog == null) {
            mCouponDatas.clear();
            mCouponDialog = new Dialog(this, R.style.mydialog);
            mCouponDialog.setContentView(getLayoutInflater().inflate(R.layout.order_check_coupon_list, null));
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The dialog spans the screen width minus 100 pixels and is as tall as its content.
            mCouponDialog.getWindow().setLayout(dm.widthPixels - 100, LinearLayout.LayoutParams.WRAP_CONTENT);
            mCouponListView = (ListView) mCouponDialog.findViewById(android.R.id.list);
            mCouponListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView arg0, int arg1) {
                }

                @Override
                public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // load the next page of 20 when nearing the end of a full page
                    if (totalItemCount % 20 == 0 && totalItemCount >= 20
                            && firstVisibleItem + visibleItemCount + 8 >= totalItemCount && !mLoadingCoupon
                            && NetworkUtils.isNetworkAvaiable(OrderCheckActivity.this)) {
                        queryCouponList();
                    }
                }
            });
            mCouponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // The click position indexes mCouponDatas directly, which holds because the
                    // adapter is backed by that same list and the list view has no header rows.
                    mUsePromotion = mCouponDatas.get(position);
                    initCouponInfo(mUsePromotion.promotion);
                    mCouponDialog.dismiss();
                    // The chosen coupon is shown first, then the total is re-priced on the server.
                    // A failure there reverts both.
                    computeAmount();
                }
            });
            // The "don't use a coupon" button is handled in the activity's onClick, which resets
            // the selection without a server call.
            mCouponDialog.findViewById(R.id.order_check_not_use_coupon).setOnClickListener(OrderCheckActivity.this);
            mCouponAdapter = new CommonAdapter<UserPromotion>(this, mCouponDatas, R.layout.item_value_voucher_pop) {
                @Override
                public void convert(ViewHolder helper, UserPromotion item, int position) {
                    // Rows reuse getCouponDesc, so each one reads like the main coupon label.
                    helper.setText(R.id.coupon_name, getCouponDesc(item.promotion));
                    String expireTime="("; 
                    // expireTime is in seconds. The 1000L literal makes the millisecond product a
                    // long, and a value of 0 or less shows the no-expiry text inside the
                    // parentheses.
                    if (item.expireTime>0){    
                        expireTime = expireTime+ getString(R.string.valid_date_arg, DateUtil.UTC2GMT("yyyy-MM-dd",
                            item.expireTime * 1000L));
                    }else{
                        expireTime =expireTime+ getString(R.string.coupon_no_expire);
                    }
                    expireTime+=")";  
                    helper.setText(R.id.coupon_valid,expireTime );
                }
            };
            mCouponListView.setAdapter(mCouponAdapter);
            queryCouponList();
        }
        mCouponDialog.show();
    }

    /**
     * Fetches the next page of the user's coupons for this order's seller and appends it to
     * mCouponDatas. When offline it only shows a toast and leaves the list unchanged.
     */
    private void queryCouponList() {
        if (NetworkUtils.isNetworkAvaiable(this)) {
            CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading, OrderCheckActivity.class
                    .getName());
            HashMap<String, String> data = new HashMap<String, String>(2);
            data.put("sellerId", String.valueOf(mInfo.sellerId));
            // The page number comes from the items already loaded: 0 items ask for page 1, 20 for
            // page 2, 40 for page 3.
            data.put("page", String.valueOf((mCouponDatas.size() / 20) + 1));
            // Set before posting so scroll events during the request cannot start another one.
            // Both callbacks clear it.
            mLoadingCoupon = true;
            ApiUtils.post(this, "http://api.service.example/wap/v1/user.promotion.lists", data, ValueVoucherResult.class,
                    new Response.Listener<ValueVoucherResult>() {
                        @Override
                        public void onResponse(ValueVoucherResult response) {
                            mLoadingCoupon = false;
                            CustomDialogFragment.dismissDialog();
                            // Data is appended only when the response passes checkResponse and
                            // carries a list. Otherwise nothing is added, and the list keeps its
                            // current length.
                            if (O2OUtils.checkResponse(OrderCheckActivity.this, response) && response.data != null) {
                                mCouponDatas.addAll(response.data);
                                mCouponAdapter.notifyDataSetChanged();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CustomDialogFragment.dismissDialog();
                            ToastUtils.show(OrderCheckActivity.this, R.string.msg_error_coupon_query);
                            mLoadingCoupon = false;
                        }
                    });
        } else {
            ToastUtils.show(this, R.string.msg_error_network);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every handled click, including the validation failures below.
        AppUtils.hideSoftInput(this);
        switch (v.getId()) {
        case R.id.order_check_coupon_container:
            // Coupons belong to the user, so browsing them requires login. Otherwise the user is
            // sent to log in.
            if (O2OUtils.isLogin(this))
                initCouponDialog();
            else {
                ToastUtils.show(this, R.string.msg_error_unlogin);
                O2OUtils.redirectLogin(this);
            }
            break;
        case R.id.order_check_ok:
            // Validation runs in order: first a non-blank name, then a mobile matching
            // isValidMobileNo. The first failure shows a toast, moves focus to that field and
            // stops before anything is sent.
            if (TextUtils.isEmpty(mNameET.getText().toString().trim())) {
                ToastUtils.show(this, R.string.msg_error_name_can_not_empty);
                mNameET.requestFocus(mNameET.getText().length());
                return;
            }
            if (!RegexUtils.isValidMobileNo(mMobileET.getText().toString())) {
                ToastUtils.show(this, R.string.label_legal_mobile);
                mMobileET.requestFocus(mMobileET.getText().length());
                return;
            }
            orderCreate();
            break;
        case R.id.order_check_not_use_coupon:
            // Clearing the coupon needs no server call, because the undiscounted total can be
            // computed locally.
            mCouponDialog.dismiss();
            mUsePromotion = null;
            initCouponInfo(null);
            updateAmount(Double.valueOf(mInfo.price), mInfo.duration);
            break;
        }
    }

    /**
     * Builds the create request from mInfo plus the form fields and chosen coupon, then posts it.
     * On success it routes on the returned pay status.
     */
    private void orderCreate() {
        if (NetworkUtils.isNetworkAvaiable(this)) {
            CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading_submit,
                    OrderCheckActivity.class.getName());
            OrderCreateRequestInfo create = new OrderCreateRequestInfo(mInfo);
            if (mUsePromotion != null)
                create.promotionSn = mUsePromotion.sn;
            create.mobile = mMobileET.getText().toString();
            create.userName = mNameET.getText().toString().trim();
            create.remark = mRemarkET.getText().toString().trim();
            // Like computeAmount, the duration goes out in seconds, overriding whatever the
            // constructor copied from mInfo.
            create.duration = mInfo.duration * 3600;
            create.staffId = mInfo.staffInfo.id;
            ApiUtils.post(this, "https://api.service.example/wap/v1/order.create", create, OrderResultInfo.class,
                    new Response.Listener<OrderResultInfo>() {
                        @Override
                        public void onResponse(OrderResultInfo response) {
                            CustomDialogFragment.dismissDialog();
                            if (O2OUtils.checkResponse(OrderCheckActivity.this, response)) {
                                Intent intent;
                                // A payStatus of 1 means nothing is left to pay, so the order
                                // detail opens. Any other status, or a missing data object, goes
                                // to the payment screen.
                                if(response.data!=null&& response.data.payStatus==1)
                                    intent=new Intent(OrderCheckActivity.this,OrderDetailActivity.class);
                                else
                                  intent = new Intent(OrderCheckActivity.this, OrderPayActivity.class);
                                intent.putExtra("data", response.data);
                                // OrderPayActivity loads the order by its "id"
                                if (response.data != null) intent.putExtra("id", response.data.id);
                                startActivity(intent);
                                finishActivity();
                             }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CustomDialogFragment.dismissDialog();
                            ToastUtils.show(OrderCheckActivity.this, R.string.msg_error_order_submit);
                        }
                    });
        } else {
            ToastUtils.show(this, R.string.msg_error_network);
        }
    }

    private void initCouponInfo(PromotionInfo promotionInfo) {
        mCouponNameTV.setText(getCouponDesc(promotionInfo));
    }

    /**
     * Builds coupon text from the no_use_coupon format, which takes a name and an amount. With no
     * promotion, the name is empty and the amount is the no_coupon label. With one, the amount
     * comes from yuan_int_arg. The result is parsed as HTML, so the format strings may carry
     * markup.
     */
    private CharSequence getCouponDesc(PromotionInfo promotionInfo) {
        Resources res = getResources();
        String text = String.format(res.getString(R.string.no_use_coupon), "", res.getString(R.string.no_coupon));
        if (promotionInfo != null) {
            text = String.format(res.getString(R.string.no_use_coupon), promotionInfo.name,
                    String.format(res.getString(R.string.yuan_int_arg), promotionInfo.money));
        }
        return Html.fromHtml(text);
    }

}
