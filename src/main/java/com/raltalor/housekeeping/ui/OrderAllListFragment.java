/*
 * Shows a paged, pull-to-refresh list of orders requested with status 1, twenty per page.
 * loadData(true) replaces the list with page 1, while loadData(false) appends the next page and is
 * guarded by mLoadMore so only one append runs at a time. A swipe, the preference flags in
 * onStart, the Constants flag in onResume, result 99 from started screens and the row buttons'
 * callback all reload page 1. Each row is built in the adapter's convert, whose layout branch
 * depends on goods.priceType: 0 shows wash_layout, any other value shows clean_home.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.common.Constants;
import com.raltalor.housekeeping.hand.Callback;
import com.raltalor.housekeeping.model.OrderInfo;
import com.raltalor.housekeeping.model.SubscribeParam;
import com.raltalor.housekeeping.model.result.BaseResult;
import com.raltalor.housekeeping.model.result.OrderListResultInfo;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.raltalor.housekeeping.util.RefreshLayoutUtils;
import com.zongyou.library.app.BaseFragment;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.DateUtil;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderAllListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private ListView mListView;
    /**
     * The adapter reads this list directly, and its size decides which page an append requests.
     */
    private List<OrderInfo> mDatas = new ArrayList<OrderInfo>();
    private CommonAdapter<OrderInfo> mAdapter;
    /**
     * True while a next-page request is in flight; every outcome of an append resets it so
     * scrolling can trigger the next one.
     */
    private boolean mLoadMore = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    protected SubscribeParam mSubscribeParam;

    @Override
    public void onStart() {
        super.onStart();
        // Both flags must be true to reload. Only refresh_order_list_all is reset, and
        // refresh_order_list keeps its value. The spinner check avoids starting a second page-1
        // request while one is already showing.
        if (PreferenceUtils.getValue(mFragmentActivity, "refresh_order_list", false)
                && PreferenceUtils.getValue(mFragmentActivity, "refresh_order_list_all", false)) {
            if (!mSwipeRefreshLayout.isRefreshing()) {
                loadData(true);
            }
            PreferenceUtils.setValue(mFragmentActivity, "refresh_order_list_all", false);

        }
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.common_refresh_empty, container, false);
    }

    public void setSubscribeParam(SubscribeParam param) {
        this.mSubscribeParam = param;
    }

    @Override
    protected void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mViewFinder.find(R.id.swipe_container);
        // Registers this fragment as the listener, so a swipe calls onRefresh.
        RefreshLayoutUtils.initSwipeRefreshLayout(mFragmentActivity, mSwipeRefreshLayout, this, true);
        mAdapter = new CommonAdapter<OrderInfo>(mFragmentActivity, mDatas, R.layout.item_order) {

            @Override
            public void convert(ViewHolder helper, OrderInfo t, int position) {

                // A missing goods or name gives an empty label rather than leaving a recycled
                // row's old text.
                if (t.goods != null && t.goods.name != null)
                    helper.setText(R.id.order_server_name, t.goods.name);
                else
                    helper.setText(R.id.order_server_name, "");
                helper.setText(R.id.order_status, t.orderStatusStr);
                if (null != t.goods) {
                    // priceType 0 shows wash_layout with return time, days, total and item count,
                    // and hides clean_home.
                    if (t.goods.priceType == 0) {
                        helper.getView(R.id.wash_layout).setVisibility(View.VISIBLE);
                        helper.getView(R.id.clean_home).setVisibility(View.GONE);
                        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.return_time_text,
                                DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", t.appointTime * 1000L)));

                        ForegroundColorSpan cs1 = new ForegroundColorSpan(getResources().getColor(R.color.gray_text));
                        // Grey covers from index 5 to the end, so the first five characters keep
                        // the default colour; the formatted string must be at least 5 characters
                        // long or setSpan throws.
                        builder.setSpan(cs1, 5, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        helper.setText(R.id.order_return_time, builder);

                        SpannableStringBuilder builder1 = new SpannableStringBuilder(getString(R.string.return_time_days,
                                t.goodsDuration / 60 / 60 / 24));

                        ForegroundColorSpan cs2 = new ForegroundColorSpan(getResources().getColor(R.color.gray_text));
                        // Grey runs from index 2 up to the last three characters, which keep the
                        // default colour.
                        builder1.setSpan(cs2, 2, builder1.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        helper.setText(R.id.order_return, builder1);


                        SpannableStringBuilder builder3 = new SpannableStringBuilder(getString(
                                R.string.server_business_allprice, t.totalFee));

                        ForegroundColorSpan cs4 = new ForegroundColorSpan(getResources().getColor(R.color.red_price));
                        // Red covers the amount from index 5 onward, and a grey span is then added
                        // over only the last character.
                        builder3.setSpan(cs4, 5, builder3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ForegroundColorSpan cs5 = new ForegroundColorSpan(getResources().getColor(R.color.gray_text));
                        builder3.setSpan(cs5, builder3.length() - 1, builder3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        helper.setText(R.id.order_business_allpice2, builder3);
                        if (null != t.goods && null != t.orderServiceExpand) {
                            // Sums the amounts of all service lines, e.g. lines of 2 and 3 give 5;
                            // with no expand list the field is not set.
                            int itemCount = 0;
                            for (int i = 0; i < t.orderServiceExpand.size(); i++) {
                                itemCount += t.orderServiceExpand.get(i).amount;
                            }
                            helper.setText(R.id.order_business_timelong, "(" + itemCount + "件)");
                        }
                    } else {
                        helper.getView(R.id.wash_layout).setVisibility(View.GONE);
                        helper.getView(R.id.clean_home).setVisibility(View.VISIBLE);
                        // Without a staff name the label is still filled, formatted with an empty
                        // name.
                        if (null != t.staff && t.staff.name != null) {
                            SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.business_name,
                                    t.staff.name));

                            ForegroundColorSpan cs1 = new ForegroundColorSpan(getResources().getColor(R.color.gray_text));
                            builder.setSpan(cs1, 5, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            helper.setText(R.id.order_business_name, builder);
                        } else {
                            helper.setText(R.id.order_business_name, getString(R.string.business_name, ""));
                        }

                        if (null != t.goods && null != t.goods.price) {
                            String str = "";
                            // priceType 2 gets the first suffix; every other non-zero type gets
                            // the second.
                            if (t.goods.priceType == 2) {
                                str = getString(R.string.server_business_prices, t.goods.price) + "元/时";
                            } else {
                                str = getString(R.string.server_business_prices, t.goods.price) + "元/次";
                            }
                            SpannableStringBuilder builder1 = new SpannableStringBuilder(str);

                            ForegroundColorSpan cs2 = new ForegroundColorSpan(getResources().getColor(R.color.gray_text));
                            builder1.setSpan(cs2, 5, builder1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            helper.setText(R.id.order_business_pice, builder1);
                        } else {
                            helper.setText(R.id.order_business_pice, getString(R.string.server_business_price, ""));
                        }
                        // The test reads goods.duration but the text uses goodsDuration in whole
                        // hours: 5,400 seconds shows 1.
                        if (null != t.goods && t.goods.duration > 0) {
                            helper.setText(R.id.order_business_timelong, "("
                                    + t.goodsDuration / 60 / 60 + "小时)");
                        }
                        if (null != t.goods) {
                            SpannableStringBuilder builder2 = new SpannableStringBuilder(getString(
                                    R.string.report_servcie_date, DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", t.appointTime * 1000L)));

                            ForegroundColorSpan cs3 = new ForegroundColorSpan(getResources().getColor(R.color.gray_text));
                            builder2.setSpan(cs3, 5, builder2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            helper.setText(R.id.order_subcribe_time, builder2);
                        } else {
                            helper.setText(R.id.order_subcribe_time, getString(R.string.report_servcie_date, ""));
                        }

                        SpannableStringBuilder builder3 = new SpannableStringBuilder(getString(
                                R.string.server_business_allprice, t.totalFee));

                        ForegroundColorSpan cs4 = new ForegroundColorSpan(getResources().getColor(R.color.red_price));
                        builder3.setSpan(cs4, 5, builder3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ForegroundColorSpan cs5 = new ForegroundColorSpan(getResources().getColor(R.color.gray_text));
                        builder3.setSpan(cs5, builder3.length() - 1, builder3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        helper.setText(R.id.order_business_allpice, builder3);
                    }
                }
                // O2OUtils sets up the row's two buttons for this order; when its callback returns
                // a non-null result, page 1 reloads with the spinner shown.
                O2OUtils.setOrderListButtontoFragment(OrderAllListFragment.this, getFragmentManager(),
                        (Button) helper.getView(R.id.order_btn_1), (Button) helper.getView(R.id.order_btn_2), t, new Callback() {
                            @Override
                            public void onCallback(BaseResult result, int mTextRes) {
                                if (result != null) {
                                    mSwipeRefreshLayout.setRefreshing(true);
                                    loadData(true);
                                }
                            }
                        });

            }

        };
        mListView = (ListView) mViewFinder.find(android.R.id.list);
        mListView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.margin));
        mListView.setEmptyView(mViewFinder.find(android.R.id.empty));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(mFragmentActivity, OrderDetailActivity.class);
                // The order goes to the detail screen both as a Parcelable and by id; request code
                // 103 makes onActivityResult reload when it returns 99.
                intent.putExtra("data", (Parcelable) mDatas.get(position));
                intent.putExtra("id", mDatas.get(position).id);
                startActivityForResult(intent, 103);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // An append starts only at the bottom of the list when the count is a non-zero
                // multiple of 20, i.e. the last page came back full. With 40 rows page 3 is
                // requested; with 35 rows nothing more is asked for.
                if (!mLoadMore && firstVisibleItem + visibleItemCount >= totalItemCount && mDatas.size() >= 20
                        && mDatas.size() % 20 == 0 && !mSwipeRefreshLayout.isRefreshing()) {
                    mLoadMore = true;
                    loadData(false);
                }
            }
        });
        loadData(true);
    }

    private void loadData(final boolean isRefresh) {
        if (NetworkUtils.isNetworkAvaiable(mFragmentActivity)) {
            HashMap<String, String> data = new HashMap<String, String>(2);
            data.put("status", String.valueOf(1));
            // Refresh always asks for page 1; an append asks for size/20 + 1, so 20 rows request
            // page 2.
            data.put("page", String.valueOf((isRefresh ? 1 : ((mDatas.size() / 20) + 1))));
            ApiUtils.post(mFragmentActivity,
                    "https://api.service.example/wap/v1/order.lists",
                    data, OrderListResultInfo.class, new Response.Listener<OrderListResultInfo>() {

                        @Override
                        public void onResponse(OrderListResultInfo response) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            if (isRefresh) {
                                // The list is cleared before the response is checked, so a refresh
                                // whose check fails ends with an empty list and the empty view.
                                mDatas.clear();
                            } else {
                                mLoadMore = false;
                            }
                            if (O2OUtils.checkResponse(mFragmentActivity, response)) {
                                if (!ArraysUtils.isEmpty(response.data)) {
                                    mDatas.addAll(response.data);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty page ends paging with a toast; for an append the
                                    // existing rows are unchanged, so only a refresh needs the
                                    // adapter notified.
                                    ToastUtils.show(mFragmentActivity, R.string.common_not_more);
                                    if (isRefresh) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (isRefresh) {
                                mDatas.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            // A failed refresh empties the list so the empty view shows; a failed
                            // append keeps the rows already loaded.
                            if (isRefresh) {
                                mDatas.clear();
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mLoadMore = false;
                            }
                        }
                    });
        } else {
            // Without a network an append releases mLoadMore so the next scroll can try again, and
            // a refresh keeps the current rows.
            if (!isRefresh)
                mLoadMore = false;
            mSwipeRefreshLayout.setRefreshing(false);
            ToastUtils.show(mFragmentActivity, R.string.msg_error_network);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 99 from any of request codes 100 to 103 reloads page 1 with the spinner visible.
        if (requestCode == 100 && resultCode == 99) {
            mSwipeRefreshLayout.setRefreshing(true);
            loadData(true);
        } else if (requestCode == 101
                && resultCode == 99) {
            mSwipeRefreshLayout.setRefreshing(true);
            loadData(true);
        } else if (requestCode == 102 && resultCode == 99) {
            mSwipeRefreshLayout.setRefreshing(true);
            loadData(true);
        } else if (103 == requestCode && resultCode == 99) {
            mSwipeRefreshLayout.setRefreshing(true);
            loadData(true);
        }
    }

    @Override
    public void onRefresh() {
        // The swipe layout already shows its spinner, so only the reload is started here.
        loadData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is consumed once, so later resumes do not reload again until it is set
        // anew.
        if (Constants.isOrderAll) {
            Constants.isOrderAll = false;
            loadData(true);
        }
    }

}
