/*
 * Shows a two-pane picker for one service: a category list on one side and that category's priced
 * options on the other, with a cart bar and a pop-up cart list below. onCreate reads the goods id
 * from the intent and the delivery threshold from stored config, binds views in init, then
 * initData posts a detail request whose response builds all three list adapters. Both goods
 * adapters report count changes through listeners that add or remove ServiceExpand items in the
 * shared expands list, and each count change ends in setShopTextCount, which recomputes count,
 * total, remaining delivery amount and day. The order button forwards the cart with request code
 * 98, and a RESULT_OK reply closes this screen.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.adapter.ClassGoodsListAdapter;
import com.raltalor.housekeeping.adapter.ClassListAdapter;
import com.raltalor.housekeeping.adapter.ShopGoodsListAdapter;
import com.raltalor.housekeeping.model.ConfigInfo;
import com.raltalor.housekeeping.model.Goods;
import com.raltalor.housekeeping.model.ServiceExpand;
import com.raltalor.housekeeping.model.result.GoodsResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.DoubleUtil;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类列表
 */
public class ClassificationListActivity extends BaseActivity implements BaseActivity.TitleListener {
    private ListView class_list;
    private ListView goods_list;
    private ListView shopping_goods_list;
    private NetworkImageView viewImage;
    private TextView round_text;
    private TextView chick_order;
    private TextView allprice_other;
    private TextView allprice;
    private RelativeLayout round;
    private TextView clas_list_name;
    private ClassListAdapter classAdapter;
    private ClassGoodsListAdapter classgoodsAdapter;
    private ShopGoodsListAdapter shopgoodsAdapter;
    private RelativeLayout shopping_cart_layout;
    private RelativeLayout pop_layout;
    /**
     * Id of the service, taken from the launching intent; used both as the only detail request
     * parameter and in the order intent.
     */
    private String goodsId;
    /**
     * Stays null until a successful detail response arrives; the order button ignores taps while
     * it is null.
     */
    private Goods goods;
    /**
     * Cart contents: created only when the response has at least one category, then shown by the
     * cart adapter and changed by both count listeners; items are matched by name on add and
     * removed on delete when their count reaches zero.
     */
    private List<ServiceExpand> expands;
    /**
     * Mirrors whether pop_layout is visible so the cart bar can toggle it; every path that hides
     * the popup resets it to false.
     */
    private boolean showPop = false;
    /**
     * Threshold from stored ConfigInfo; the label shows how much is still needed to reach it,
     * never below zero.
     */
    private double deliveryPrice = 0;
    /**
     * Recomputed from zero by setShopTextCount on each cart change, then sent with the order.
     */
    private int day = 0;

    @Override
    public void setTitle(TextView title, ImageButton left, Button right) {
        // The title comes from the launching intent's "title" extra; the right button opens the
        // service notice page in WebViewActivity.
        title.setText(getIntent().getStringExtra("title"));
        right.setText(R.string.service_description);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(ClassificationListActivity.this, WebViewActivity.class);
                intent2.putExtra("url", "http://wap.service.example/More/servicenotice");
                startActivity(intent2);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classification_list_layout);
        setTitleListener(this);

        // Both values must be set before init and initData run: the request params read goodsId
        // and the first label formats deliveryPrice.
        goodsId = getIntent().getStringExtra("goodsId");
        ConfigInfo configInfo = PreferenceUtils.getObject(this, ConfigInfo.class);
        deliveryPrice = configInfo.deliveryPrice;
        init();
        initData();
    }

    private void init() {
        class_list = (ListView) findViewById(R.id.class_list);
        viewImage = (NetworkImageView) findViewById(R.id.viewImage);
        goods_list = (ListView) findViewById(R.id.goods_list);
        round_text = (TextView) findViewById(R.id.round_text);
        chick_order = (TextView) findViewById(R.id.chick_order);
        allprice_other = (TextView) findViewById(R.id.allprice_other);
        allprice = (TextView) findViewById(R.id.allprice);
        shopping_goods_list = (ListView) findViewById(R.id.shopping_goods_list);
        clas_list_name = (TextView) findViewById(R.id.clas_list_name);
        round = (RelativeLayout) findViewById(R.id.round);
        shopping_cart_layout = (RelativeLayout) findViewById(R.id.shopping_cart_layout);
        pop_layout = (RelativeLayout) findViewById(R.id.pop_layout);
        shopping_cart_layout.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart adapter is refreshed before the popup is shown, since counts may have
                // changed through the category goods list while it was hidden.
                if (showPop == false) {
                    if (shopgoodsAdapter != null) {
                        shopgoodsAdapter.notifyDataSetChanged();
                    }
                    pop_layout.setVisibility(View.VISIBLE);
                    showPop = true;
                } else {
                    pop_layout.setVisibility(View.GONE);
                    showPop = false;
                }
            }
        });
        // Tapping the dimmed popup area closes it and keeps showPop in step.
        pop_layout.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop_layout.setVisibility(View.GONE);
                showPop = false;
            }
        });
        chick_order.setOnClickListener(new AdapterView.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the detail has loaded there is nothing to order.
                if (goods == null) {
                    return;
                }
                Intent sIntent = new Intent(ClassificationListActivity.this, ShoppingMessageActivity.class);
                // The cart list is passed as a Serializable extra, together with the count text
                // shown on the badge.
                sIntent.putExtra("data", (Serializable) expands);
                sIntent.putExtra("goodsId", goodsId);
                if (goods.image != null) {
                    sIntent.putExtra("image", goods.image);
                }
                sIntent.putExtra("count", round_text.getText().toString());
                // day is sent as the largest day value among the items in the cart.
                sIntent.putExtra("day", day + "");
                // Request code 98 is matched in onActivityResult.
                startActivityForResult(sIntent, 98);
            }
        });
    }

    /**
     * Builds the body of the detail request; goodsId is its only key.
     */
    private Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        params.put("goodsId", goodsId);
        return params;
    }

    private void initData() {
        // Resets the total and shows the full delivery threshold as the amount still needed before
        // any item is chosen.
        allprice.setText("总价￥0");
        SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.shopping_distribution, deliveryPrice));
        // Colours the formatted text from index 2 up to five characters before its end; for
        // example a 14-character string gets indices 2 to 8 coloured, since the end 9 is
        // exclusive. setShopTextCount uses the same range, so the string resource must keep that
        // shape in both places.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_price)), 2, style.length() - 5,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        allprice_other.setText(style);

        // Without a network only a toast is shown and the lists stay empty.
        if (NetworkUtils.isNetworkAvaiable(this)) {
            // The loading dialog is dismissed in both the response and the error listener.
            CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading, ReportActivity.class.getName());
            ApiUtils.post(getApplicationContext(), "http://api.service.example/wap/v1/goods.detail",
                    getRequestParams(), GoodsResult.class,
                    new Response.Listener<GoodsResult>() {
                        @Override
                        public void onResponse(GoodsResult response) {
                            CustomDialogFragment.dismissDialog();
                            // Only a response accepted by O2OUtils.checkResponse fills the screen;
                            // otherwise the dialog closes and nothing else changes.
                            if (O2OUtils.checkResponse(getApplicationContext(), response)) {
                                goods = response.data;
                                // Placeholder and error images are set before the URL, so a
                                // missing or failed image falls back to the default banner.
                                viewImage.setDefaultImageResId(R.drawable.default_banner);
                                viewImage.setErrorImageResId(R.drawable.default_banner);
                                if (goods.image != null) {
                                    viewImage.setImageUrl(goods.image, RequestManager.getImageLoader());
                                }

                                // The adapters and the cart list are created only when at least
                                // one category exists; the first category starts selected and its
                                // options fill the goods list.
                                if (goods.expandCates != null && goods.expandCates.size() > 0) {
                                    if (goods.expandCates.get(0).name != null) {
                                        clas_list_name.setText(goods.expandCates.get(0).name);
                                    }
                                    classAdapter = new ClassListAdapter(ClassificationListActivity.this, goods.expandCates);
                                    classAdapter.setSelectedPosition(0);
                                    class_list.setAdapter(classAdapter);
                                    class_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Switching category swaps the options shown in the
                                            // goods list; the cart keeps items chosen in other
                                            // categories.
                                            classAdapter.setSelectedPosition(position);
                                            if (goods.expandCates.get(position).name != null) {
                                                clas_list_name.setText(goods.expandCates.get(position).name);
                                            } else {
                                                clas_list_name.setText("");
                                            }

                                            if (classgoodsAdapter != null && goods.expandCates != null) {
                                                classgoodsAdapter.setList(goods.expandCates.get(position).expands);
                                            }
                                        }
                                    });

                                    classgoodsAdapter = new ClassGoodsListAdapter(ClassificationListActivity.this, goods.expandCates.get(0).expands);
                                    goods_list.setAdapter(classgoodsAdapter);

                                    classgoodsAdapter.setGoodsCountListener(new ClassGoodsListAdapter.GoodsCountLitener() {
                                        @Override
                                        public void addgoodscount(ServiceExpand info) {
                                            // An item already in the cart, matched by name, only
                                            // triggers a recount; a new item is appended and the
                                            // badge is shown. For example, tapping plus twice on
                                            // one option appends it once, and the second tap just
                                            // recounts.
                                            for (int k = 0; k < expands.size(); k++) {
                                                if (expands.get(k).name.equals(info.name)) {
                                                    classAdapter.notifyDataSetChanged();
                                                    setShopTextCount();
                                                    return;
                                                }
                                            }
                                            expands.add(info);
                                            if (expands.size() > 0) {
                                                round.setVisibility(View.VISIBLE);
                                                setShopTextCount();
                                            }
                                            classAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void deletegoodscount(ServiceExpand info) {
                                            // An item leaves the cart only when its count reaches
                                            // zero; the badge hides once the cart is empty.
                                            if (info.count == 0) {
                                                expands.remove(info);
                                            }
                                            if (expands.size() == 0) {
                                                round.setVisibility(View.GONE);
                                            }
                                            setShopTextCount();
                                            classAdapter.notifyDataSetChanged();
                                        }
                                    });

                                    // Starts empty on each successful response; the cart adapter
                                    // below shows this same list instance.
                                    expands = new ArrayList<>();
                                    shopgoodsAdapter = new ShopGoodsListAdapter(ClassificationListActivity.this, expands);
                                    shopping_goods_list.setAdapter(shopgoodsAdapter);
                                    // Plus and minus inside the popup cart: each change refreshes
                                    // all three lists so their counts match.
                                    shopgoodsAdapter.setGoodsCountListener(new ShopGoodsListAdapter.GoodsCountLitener() {
                                        @Override
                                        public void addgoodscount(ServiceExpand info) {
                                            setShopTextCount();
                                            shopgoodsAdapter.notifyDataSetChanged();
                                            classAdapter.notifyDataSetChanged();
                                            classgoodsAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void deletegoodscount(ServiceExpand info) {
                                            if (info.count == 0) {
                                                expands.remove(info);
                                            }
                                            // Emptying the cart from the popup also closes it and
                                            // resets showPop.
                                            if (expands.size() == 0) {
                                                round.setVisibility(View.GONE);
                                                pop_layout.setVisibility(View.GONE);
                                                showPop = false;
                                            }
                                            setShopTextCount();
                                            shopgoodsAdapter.notifyDataSetChanged();
                                            classAdapter.notifyDataSetChanged();
                                            classgoodsAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a request error only the loading dialog is dismissed.
                            CustomDialogFragment.dismissDialog();
                        }
                    });
        } else {
            ToastUtils.show(this, R.string.msg_error_network);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful order from ShoppingMessageActivity closes this screen too; other results
        // leave it open.
        if (98 == requestCode && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Recomputes badge count, total, remaining amount to the delivery threshold and day from the
     * whole cart, and restyles the order button; it is the one place that updates these views.
     * expands must already exist when it is called.
     */
    public void setShopTextCount() {
        int count = 0;
        double price = 0;
        day = 0;
        for (int j = 0; j < expands.size(); j++) {
            count = count + expands.get(j).count;
            // Total is the sum of count times price per item via DoubleUtil; for example 2 × 15.5
            // plus 1 × 20 gives 51.0.
            price = DoubleUtil.add(price, DoubleUtil.mul(expands.get(j).count, expands.get(j).price));
            // day is the largest among the items now in the cart.
            if (expands.get(j).day > day) {
                day = expands.get(j).day;
            }
        }
        round_text.setText("" + count);
        allprice.setText("总价￥" + price);
        // The amount shown is the threshold minus the total while that is positive, else 0; with a
        // threshold of 50, a total of 30 shows 20 and a total of 60 shows 0.
        if (deliveryPrice - price > 0) {
            SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.shopping_distribution, DoubleUtil.sub(deliveryPrice, price)));
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_price)), 2, style.length() - 5,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            allprice_other.setText(style);
        } else {
            SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.shopping_distribution, 0));
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_price)), 2, style.length() - 5,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            allprice_other.setText(style);
        }

        // A non-empty cart makes the order button pink and shows the day count; an empty one greys
        // it and shows the select prompt.
        if (expands.size() > 0) {
            chick_order.setBackgroundResource(R.drawable.corners_pink_selector);
            chick_order.setTextColor(getResources().getColor(R.color.white));
            chick_order.setText(getString(R.string.shopping_day, day));
        } else {
            chick_order.setBackgroundResource(R.drawable.corners_order_gray);
            chick_order.setTextColor(getResources().getColor(R.color.gray_text));
            chick_order.setText(R.string.select);
        }
    }
}
