/*
 * Order confirmation screen for a list of service items passed in by the launching Intent. It
 * lists the items, totals their count and price against the stored delivery price, and collects
 * contact details, pickup and return times, remarks, address and coupon. Contact, remarks, address
 * and coupon come from child screens started for result with request codes 98, 97, 91 and 90, and
 * onActivityResult writes their replies into the views and into the address and promotion fields.
 * Submitting reads everything back from those views and fields, checks it in a fixed order and
 * posts the order with Volley. On success it opens either the order detail or the payment screen
 * and finishes this one with RESULT_OK.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.adapter.MessageGoodsListAdapter;
import com.raltalor.housekeeping.model.ConfigInfo;
import com.raltalor.housekeeping.model.ExpandGoods;
import com.raltalor.housekeeping.model.OrderInfo;
import com.raltalor.housekeeping.model.ServiceExpand;
import com.raltalor.housekeeping.model.ShopItems;
import com.raltalor.housekeeping.model.UserAddress;
import com.raltalor.housekeeping.model.UserInfo;
import com.raltalor.housekeeping.model.UserPromotion;
import com.raltalor.housekeeping.model.result.OrderResultInfo;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.raltalor.housekeeping.widget.DateTimePickDialogUtil;
import com.zongyou.library.util.DateUtil;
import com.zongyou.library.util.DoubleUtil;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements TitleListener so BaseActivity can hand it the title bar views; it registers itself
 * through setTitleListener in onCreate.
 */
public class ShoppingMessageActivity extends BaseActivity implements BaseActivity.TitleListener {
    private RelativeLayout contact_information_layout, collection_time_layout, return_time_layout;
    private RelativeLayout remarks_layout, my_coupon_layout, service_address_layout, round, shopping_cart_layout;
    private TextView return_time, allprice, allprice_other, day_befor, chick_order, service_address;
    private TextView my_coupon, remarks, collection_time, tell_name, tell_number, round_text;
    private ImageView shopping_cart;
    private ListView shopping_goods_list;
    private RelativeLayout pop_layout;
    /**
     * Both hold times formatted as yyyy-MM-dd HH:mm. The click handler refreshes them from the
     * TextViews before opening a picker, and submission reads the TextViews rather than these
     * fields.
     */
    private String startime;
    private String endtime;
    private MessageGoodsListAdapter messageGoodsAdapter;
    private List<ServiceExpand> expands;
    private NetworkImageView viewImage;
    /**
     * All four come from String extras. day must parse as an integer because it reaches
     * Integer.valueOf and Long.valueOf, which throw NumberFormatException on null or non-numeric
     * text.
     */
    private String goodsId, image, count, day;
    private OrderInfo mInfo;
    private UserInfo mUser;
    /**
     * address and promotion are set only from child screen results and stay null until the user
     * picks one; submission needs address to carry a mapPoint.
     */
    private UserAddress address;
    private UserPromotion promotion;
    /**
     * Mirrors whether pop_layout is visible, so the cart icon can toggle it.
     */
    private boolean showPop = false;
    /**
     * deliveryPrice comes from the stored ConfigInfo. price is the cart total summed by
     * setShopTextCount, and days ends as the largest day value among the items.
     */
    private double deliveryPrice = 0;
    private double price = 0;
    private int days = 0;

    @Override
    public void setTitle(TextView center, ImageButton left, Button right) {
        // The right title button opens the service description page in WebViewActivity, passing
        // the page address as the url extra.
        right.setText(R.string.service_description);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShoppingMessageActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://wap.service.example/More/servicenotice");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_message_layout);
        // The data extra must be a serialized List<ServiceExpand>. The cast is unchecked, and a
        // missing list would make setShopTextCount throw.
        expands = (List<ServiceExpand>) getIntent().getSerializableExtra("data");
        goodsId = getIntent().getStringExtra("goodsId");
        image = getIntent().getStringExtra("image");
        count = getIntent().getStringExtra("count");
        day = getIntent().getStringExtra("day");
        setTitleListener(this);
        // The result of getObject is dereferenced directly, so a ConfigInfo must already be stored
        // or this line throws.
        deliveryPrice = PreferenceUtils.getObject(this, ConfigInfo.class).deliveryPrice;
        // init must run before initData because initData writes into the views that init looks up.
        init();
        initData();

    }

    private void init() {
        contact_information_layout = (RelativeLayout) findViewById(R.id.contact_information_layout);
        collection_time_layout = (RelativeLayout) findViewById(R.id.collection_time_layout);
        return_time_layout = (RelativeLayout) findViewById(R.id.return_time_layout);


        return_time = (TextView) findViewById(R.id.return_time);
        day_befor = (TextView) findViewById(R.id.day_befor);
        chick_order = (TextView) findViewById(R.id.chick_order);
        service_address = (TextView) findViewById(R.id.service_address);
        collection_time = (TextView) findViewById(R.id.collection_time);
        my_coupon = (TextView) findViewById(R.id.my_coupon);

        round = (RelativeLayout) findViewById(R.id.round);
        service_address_layout = (RelativeLayout) findViewById(R.id.service_address_layout);
        remarks_layout = (RelativeLayout) findViewById(R.id.remarks_layout);
        my_coupon_layout = (RelativeLayout) findViewById(R.id.my_coupon_layout);
        shopping_cart_layout = (RelativeLayout) findViewById(R.id.shopping_cart_layout);

        remarks = (TextView) findViewById(R.id.remarks);
        allprice_other = (TextView) findViewById(R.id.allprice_other);
        shopping_cart = (ImageView) findViewById(R.id.shopping_cart);
        shopping_goods_list = (ListView) findViewById(R.id.shopping_goods_list);
        pop_layout = (RelativeLayout) findViewById(R.id.pop_layout);
        viewImage = (NetworkImageView) findViewById(R.id.viewImage);
        tell_number = (TextView) findViewById(R.id.tell_number);
        round_text = (TextView) findViewById(R.id.round_text);
        tell_name = (TextView) findViewById(R.id.tell_name);
        allprice = (TextView) findViewById(R.id.allprice);

        // Tapping the cart icon flips the overlay between VISIBLE and GONE, while tapping the
        // overlay itself only closes it; both keep showPop in step.
        shopping_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showPop == false) {
                    pop_layout.setVisibility(View.VISIBLE);
                    showPop = true;
                } else {
                    pop_layout.setVisibility(View.GONE);
                    showPop = false;
                }

            }
        });
        pop_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_layout.setVisibility(View.GONE);
                showPop = false;
            }
        });
        // Each row gets its own MessageOnchick. The class holds no state and dispatches on the
        // clicked view's id, so shopping_cart_layout, which has no case, falls to default and does
        // nothing.
        contact_information_layout.setOnClickListener(new MessageOnchick());
        collection_time_layout.setOnClickListener(new MessageOnchick());
        remarks_layout.setOnClickListener(new MessageOnchick());
        shopping_cart_layout.setOnClickListener(new MessageOnchick());
        return_time_layout.setOnClickListener(new MessageOnchick());
        chick_order.setOnClickListener(new MessageOnchick());
        service_address_layout.setOnClickListener(new MessageOnchick());
        my_coupon_layout.setOnClickListener(new MessageOnchick());
    }

    private void initData() {
        messageGoodsAdapter = new MessageGoodsListAdapter(this, expands);
        shopping_goods_list.setAdapter(messageGoodsAdapter);

        // The default banner covers both loading and a failed load. No URL is set when the image
        // extra is absent.
        viewImage.setDefaultImageResId(R.drawable.default_banner);
        viewImage.setErrorImageResId(R.drawable.default_banner);
        if (image != null) {
            viewImage.setImageUrl(image, RequestManager.getImageLoader());
        }
        // Contact fields are prefilled from the stored UserInfo if one exists; null name or mobile
        // leaves that view as the layout set it.
        mUser = PreferenceUtils.getObject(this, UserInfo.class);
        if (mUser != null) {
            initUser(mUser);
        }
        // The badge is shown with the count extra, then setShopTextCount overwrites its text with
        // the count summed from the items.
        if (count != null) {
            round.setVisibility(View.VISIBLE);
            round_text.setText(count);
        }
        setShopTextCount();
        /*设置时间*/
        startime = DateUtil.formatDate("yyyy-MM-dd HH:mm", System.currentTimeMillis());
        collection_time.setText(startime);
        // The return time is now plus day whole days in milliseconds. For day "3" it is the
        // current minute 72 hours ahead, since 3 * 86400000L ms is three days.
        endtime = DateUtil.formatDate("yyyy-MM-dd HH:mm", System.currentTimeMillis() + Integer.valueOf(day) * 86400000L);
        return_time.setText(endtime);
        day_befor.setText(day + "日内完成");
    }

    private void initUser(UserInfo user) {
        if (user.name != null) {
            tell_name.setText(user.name);
        }
        if (user.mobile != null) {
            tell_number.setText(user.mobile);
        }
    }

    /**
     * 跳转到支付界面
     */
    private void goPay(OrderInfo data) {
        // Hands the order to PayMoneyActivity, then sets RESULT_OK before finish so the result
        // reaches the screen that launched this one.
        Intent pIntent = new Intent(this, PayMoneyActivity.class);
        pIntent.putExtra("data", data);
        startActivity(pIntent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code matches a startActivityForResult call in MessageOnchick: 98 contact,
        // 97 remarks, 91 address, 90 coupon. Results other than RESULT_OK are ignored and leave
        // the current values in place.
        if (98 == requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                tell_name.setText(data.getStringExtra("personname"));
                tell_number.setText(data.getStringExtra("mobile"));
            }
        } else if (97 == requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                remarks.setText(data.getStringExtra("data"));
            }
        } else if (91 == requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                // The address object is kept as well as shown, because submission needs its
                // mapPoint and not just the text.
                address = data.getParcelableExtra("data");
                if (address != null) {
                    service_address.setText(address.address);
                }
            }
        } else if (90 == requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                promotion = data.getParcelableExtra("data");
                if (promotion != null && promotion.promotion != null) {
                    // The amount is followed by 元, and the gray span runs from length - 1 to
                    // length, so only that last character is recoloured; for a four-character text
                    // it covers index 3 to 4.
                    SpannableStringBuilder style = new SpannableStringBuilder(promotion.promotion.money + "元");
                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text)), style.length() - 1, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    my_coupon.setText(style);
                }
            } else {
                // A RESULT_OK reply with no Intent clears the chosen coupon, so the order is then
                // sent with promotionSn 0.
                promotion = null;
                my_coupon.setText("");
            }
        }
    }

    /**
     * Sums item counts, and price times count into price, tracks the largest day, then shows the
     * total and how far it falls short of deliveryPrice. price and days are not reset here, so
     * totals are right only for its single call from initData. Example: counts 2 and 1 at 10.0 and
     * 5.5 give count 3 and price 25.5; with deliveryPrice 30 the shortfall shown is 4.5.
     */
    public void setShopTextCount() {
        int count = 0;
        for (int i = 0; i < expands.size(); i++) {
            count = count + expands.get(i).count;
            price = DoubleUtil.add(price, DoubleUtil.mul(expands.get(i).count, expands.get(i).price));
            if (expands.get(i).day > days) {
                days = expands.get(i).day;
            }
        }
        round_text.setText(count + "");
        allprice.setText("总价￥" + price);
        if ((deliveryPrice - price) > 0) {
            SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.shopping_distribution, DoubleUtil.sub(deliveryPrice, price)));
            // The red span runs from index 2 to five characters before the end, so it assumes the
            // shopping_distribution text has two characters before the amount and five after it.
            // When the cart already reaches deliveryPrice, the same text is built with 0.
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_price)), 2, style.length() - 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            allprice_other.setText(style);
        } else {
            SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.shopping_distribution, 0));
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_price)), 2, style.length() - 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            allprice_other.setText(style);
        }

    }

    /**
     * Handles every row and the submit button by view id. Contact, remarks, address and coupon
     * open child screens for result, and the two time rows open a date-time picker in place.
     */
    class MessageOnchick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.contact_information_layout:
                    // 联系人信息
                    intent = new Intent(ShoppingMessageActivity.this, ContactInformationActivity.class);
                    intent.putExtra("personname", tell_name.getText().toString());
                    intent.putExtra("mobile", tell_number.getText().toString());
                    startActivityForResult(intent, 98);
                    break;

                case R.id.collection_time_layout:
                    // 取件时间
                    startime = collection_time.getText().toString();
                    DateTimePickDialogUtil collectionTimeDialog = new DateTimePickDialogUtil(ShoppingMessageActivity.this, startime);
                    collectionTimeDialog.dateTimePickDialog(collection_time);
                    break;

                case R.id.return_time_layout:
                    // 送件时间
                    endtime = return_time.getText().toString();
                    DateTimePickDialogUtil returnTimeDialog = new DateTimePickDialogUtil(ShoppingMessageActivity.this, endtime);
                    returnTimeDialog.dateTimePickDialog(return_time);
                    break;

                case R.id.remarks_layout:
                    // 订单备注
                    intent = new Intent(ShoppingMessageActivity.this, RemarksActivity.class);
                    // Passes the current remark as a CharSequence together with type wash; the
                    // reply arrives under request code 97.
                    intent.putExtra("data", remarks.getText());
                    intent.putExtra("type", "wash");
                    startActivityForResult(intent, 97);
                    break;

                case R.id.chick_order:
                    // 提交订单
                    Map<Object, Object> map = new HashMap<Object, Object>();
                    map.put("goodsId", goodsId);
                    map.put("duration", "0");
                    map.put("staffId", "0");

                    if (promotion != null) {
                        map.put("promotionSn", promotion.sn);
                    } else {
                        map.put("promotionSn", "0");
                    }
                    if (!"".equals(tell_name.getText().toString())) {
                        map.put("userName", tell_name.getText().toString());

                        if (!"".equals(collection_time.getText().toString())) {
                            map.put("appointTime", collection_time.getText().toString());

                            if (!"".equals(tell_number.getText().toString())) {
                                map.put("mobile", tell_number.getText().toString());

                                if (!"".equals(service_address.getText().toString())) {
                                    map.put("address", service_address.getText().toString());

                                    if (address != null && address.mapPoint != null) {
                                        map.put("mapPoint", address.mapPoint.toString());

                                        map.put("remark", remarks.getText().toString());
                                        ExpandGoods expandGoods = new ExpandGoods();
                                        List<ShopItems> items = new ArrayList<ShopItems>();
                                        // 这里做了时间差判断
                                        long timeDiff = DateUtil.date2longtime(return_time.getText().toString(), "yyyy-MM-dd HH:mm") - DateUtil.date2longtime(collection_time.getText().toString(), "yyyy-MM-dd HH:mm");
                                        if (timeDiff < (Long.valueOf(day)) * 3600 * 24) {
                                            ToastUtils.show(ShoppingMessageActivity.this, R.string.order_return_time);
                                            break;
                                        }
                                        // Each ServiceExpand becomes a ShopItems with its id,
                                        // name, price and count. Every item carries the
                                        // screen-wide day value rather than its own day.
                                        for (int i = 0; i < expands.size(); i++) {
                                            ShopItems shopItems = new ShopItems();
                                            shopItems.setId(expands.get(i).id);
                                            shopItems.setDay(Integer.valueOf(day));
                                            shopItems.setName(expands.get(i).name);
                                            shopItems.setPrice(expands.get(i).price);
                                            shopItems.setNum(expands.get(i).count);
                                            items.add(shopItems);
                                        }
                                        // Repeats the arithmetic of setShopTextCount: toDelivery
                                        // is deliveryPrice minus price when positive and 0
                                        // otherwise, so a 25.5 cart against 30 sends 4.5.
                                        expandGoods.setTotalPrice(price);
                                        expandGoods.setItems(items);
                                        if ((deliveryPrice - price) > 0) {
                                            expandGoods.setToDelivery(DoubleUtil.sub(deliveryPrice, price));
                                        } else {
                                            expandGoods.setToDelivery(0);
                                        }
                                        expandGoods.setServiceReturnTime(return_time.getText().toString());
                                        expandGoods.setServiceDuration(Integer.valueOf(day));

                                        map.put("expandGoods", expandGoods);

                                        // The loading dialog is shown only when a network is
                                        // available and is dismissed in both listeners. The error
                                        // listener does nothing else, so after a failed request
                                        // the form stays filled in.
                                        if (NetworkUtils.isNetworkAvaiable(ShoppingMessageActivity.this)) {
                                            CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading, ReportActivity.class.getName());
                                            ApiUtils.post(getApplicationContext(), "https://api.service.example/wap/v1/order.create", map, OrderResultInfo.class, new Response.Listener<OrderResultInfo>() {
                                                @Override
                                                public void onResponse(OrderResultInfo response) {
                                                    CustomDialogFragment.dismissDialog();
                                                    // Only a response accepted by O2OUtils.checkResponse
                                                    // is used. payStatus 1 skips payment and opens the
                                                    // order detail with the order id; any other status
                                                    // goes to goPay. Either way this screen finishes
                                                    // with RESULT_OK.
                                                    if (O2OUtils.checkResponse(getApplicationContext(), response)) {
                                                        mInfo = response.data;
                                                        if (mInfo.payStatus == 1) {
                                                            ToastUtils.show(ShoppingMessageActivity.this, R.string.msg_success_pay);
                                                            Intent detailIntent = new Intent(ShoppingMessageActivity.this, OrderDetailActivity.class);
                                                            detailIntent.putExtra("id", mInfo.id);
                                                            startActivity(detailIntent);
                                                            setResult(RESULT_OK);
                                                            finishActivity();
                                                        } else {
                                                            goPay(mInfo);
                                                        }
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    CustomDialogFragment.dismissDialog();
                                                }
                                            });
                                        } else {
                                            ToastUtils.show(ShoppingMessageActivity.this, R.string.msg_error_network);
                                        }
                                    } else {
                                        ToastUtils.show(ShoppingMessageActivity.this, R.string.not_mappoint);
                                    }
                                } else {
                                    ToastUtils.show(ShoppingMessageActivity.this, R.string.not_address);
                                }
                            } else {
                                ToastUtils.show(ShoppingMessageActivity.this, R.string.not_mobil);
                            }
                        } else {
                            ToastUtils.show(ShoppingMessageActivity.this, R.string.not_time);
                        }
                    } else {
                        ToastUtils.show(ShoppingMessageActivity.this, R.string.not_name);
                    }
                    break;
                case R.id.service_address_layout:
                    // 服务地址
                    intent = new Intent(ShoppingMessageActivity.this, AddressListActivity.class);
                    startActivityForResult(intent, 91);
                    break;

                case R.id.my_coupon_layout:
                    // 我的优惠券
                    intent = new Intent(ShoppingMessageActivity.this, VoucherActivity.class);
                    startActivityForResult(intent, 90);
                    break;

                default:
                    break;
            }
        }

    }

}
