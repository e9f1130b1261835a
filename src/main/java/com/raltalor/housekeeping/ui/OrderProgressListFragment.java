/*
 * Shows a paged, pull-to-refresh list of orders fetched with status 2, drawing each order either
 * as a laundry-style row or as a timed-service row depending on the goods price type. initView
 * builds the adapter and list listeners and starts the first load. loadData either fetches page 1
 * to replace the list or fetches the next 20-item page to append to it; both paths share mDatas
 * and the mLoadMore guard. Reloads also come from onStart through two preference flags, from
 * onResume through a static flag, from row buttons through a callback, and from returned
 * activities with result code 99.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

/**
 * 正在进行订单 fragment
 */
public class OrderProgressListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * 预约参数 原始数据
     */
    protected SubscribeParam mSubscribeParam;


    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ListView mListView;

    /**
     * 数据容器
     */
    private List<OrderInfo> mDatas = new ArrayList<>();
    /**
     * 适配器
     */
    private CommonAdapter<OrderInfo> mAdapter;

    /**
     * True while a next-page request is pending; only onScroll sets it, and loadData clears it on
     * response, error or no network.
     */
    private boolean mLoadMore = false;

    @Override
    public void onStart() {
        super.onStart();
        // Reloads only when both preference flags are true. Only the second flag is cleared here,
        // so this fires once per time something sets that flag again; if the spinner is already
        // running, the reload is skipped but the flag is still cleared.
        if (PreferenceUtils.getValue(mFragmentActivity, "refresh_order_list", false)
                && PreferenceUtils.getValue(mFragmentActivity, "refresh_order_list_pro", false)) {
            if (!mSwipeRefreshLayout.isRefreshing()) {
                loadData(true);
            }
            // 表示已经刷新过， 不再需要刷新了
            PreferenceUtils.setValue(mFragmentActivity, "refresh_order_list_pro", false);
        }
    }

    /**
     * 返回 加载页面 的 layout ID
     *
     * @param inflater  inflater
     * @param container container
     * @return 返回 view
     */
    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.common_refresh_empty, container, false);
    }

    public void setSubscribeParam(SubscribeParam subscribeParam) {
        this.mSubscribeParam = subscribeParam;
    }

    /**
     * 初始化 View
     */
    @Override
    protected void initView() {
        // The swipe layout must be found before the adapter and loadData use it, since both call
        // setRefreshing on it.
        mSwipeRefreshLayout = mViewFinder.find(R.id.swipe_container);
        RefreshLayoutUtils.initSwipeRefreshLayout(mFragmentActivity, mSwipeRefreshLayout, this, true);

        // The adapter renders mDatas; loadData changes that list and then calls
        // notifyDataSetChanged so rows are rebuilt.
        mAdapter = new CommonAdapter<OrderInfo>(mFragmentActivity, mDatas, R.layout.item_order) {
            @Override
            public void convert(ViewHolder helper, final OrderInfo item, int position) {
                // A missing goods or goods name shows an empty title instead of the previous row's
                // text.
                if (item.goods != null && item.goods.name != null) {
                    helper.setText(R.id.order_server_name, item.goods.name);
                } else {
                    helper.setText(R.id.order_server_name, "");
                }
                //订单状态
                helper.setText(R.id.order_status, item.orderStatusStr);
                // Without goods, neither layout's visibility or text is set, and only the status
                // and buttons are updated.
                if (item.goods != null) {
                    //服务
                    if (item.goods.priceType == 0) {
                        // Price type 0 uses the wash layout; every other price type uses the
                        // clean-home layout.
                        helper.getView(R.id.wash_layout).setVisibility(View.VISIBLE);
                        helper.getView(R.id.clean_home).setVisibility(View.GONE);
                        //回衣时间
                        SpannableStringBuilder builder = new SpannableStringBuilder(OrderProgressListFragment.this.getString(R
                                .string.return_time_text, DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", (long) item.appointTime * 1000)));
                        //设置文本颜色
                        ForegroundColorSpan colorSpan =
                                new ForegroundColorSpan(OrderProgressListFragment.this.getResources().getColor(R
                                        .color.gray_text));
                        // Gray runs from offset 5 to the end, so the first five characters keep
                        // the default color. The appointment time is in seconds: it is cast to
                        // long before multiplying by 1000, so a value such as 1500000000 does not
                        // overflow int.
                        builder.setSpan(colorSpan, 5, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        helper.setText(R.id.order_return_time, builder);
                        ///回衣天数  + 去掉对应的字
                        SpannableStringBuilder builder2 = new SpannableStringBuilder(OrderProgressListFragment.this.getString(R
                                .string.return_time_days, item.goodsDuration / 3600 / 24));
                        //设置文本颜色
                        ForegroundColorSpan colorSpan2 =
                                new ForegroundColorSpan(OrderProgressListFragment.this.getResources().getColor(R
                                        .color.gray_text));
                        // goodsDuration is in seconds, so 172800 / 3600 / 24 gives 2 days. The
                        // gray span stops three characters before the end, leaving the last three
                        // characters in the default color.
                        builder2.setSpan(colorSpan2, 2, builder2.length() - 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        helper.setText(R.id.order_return, builder2);
                        //合计
                        SpannableStringBuilder builder1 = new SpannableStringBuilder(OrderProgressListFragment.this.getString(R
                                .string.server_business_allprice, item.totalFee));
                        //设置文本颜色
                        ForegroundColorSpan colorSpan1 =
                                new ForegroundColorSpan(OrderProgressListFragment.this.getResources().getColor(R
                                        .color.red_price));
                        // The total is red from offset 5 on, and a second, gray span then covers
                        // only the last character.
                        builder1.setSpan(colorSpan1, 5, builder1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ForegroundColorSpan colorSpan4 =
                                new ForegroundColorSpan(OrderProgressListFragment.this.getResources().getColor(R
                                        .color.gray_text));
                        builder1.setSpan(colorSpan4, builder1.length() - 1, builder1.length(), Spanned
                                .SPAN_EXCLUSIVE_EXCLUSIVE);
                        helper.setText(R.id.order_business_allpice2, builder1);
                        //总数
                        int allCount = 0;
                        // Sums amount over all service lines, so amounts 2 and 3 show "(5件)". The
                        // count is only written when the list is present.
                        if (item.goods != null && item.orderServiceExpand != null) {
                            for (int a = 0; a < item.orderServiceExpand.size(); a++) {
                                allCount = allCount + item.orderServiceExpand.get(a).amount;
                            }
                            helper.setText(R.id.order_business_timelong, "(" + allCount + "件)");
                        }
                    } else {
                        helper.getView(R.id.wash_layout).setVisibility(View.GONE);
                        helper.getView(R.id.clean_home).setVisibility(View.VISIBLE);
                        //服务人员
                        String name = "";
                        // With a staff name, the text after the first five characters is grayed.
                        // Otherwise the label is formatted with an empty name and no span.
                        if (item.staff != null && item.staff.name != null) {
                            name = item.staff.name;
                            SpannableStringBuilder builder = new SpannableStringBuilder(OrderProgressListFragment.this.getString(R
                                    .string.business_name, name));
                            //设置文本颜色
                            ForegroundColorSpan colorSpan =
                                    new ForegroundColorSpan(OrderProgressListFragment.this.getResources().getColor(R
                                            .color.gray_text));
                            builder.setSpan(colorSpan, 5, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            helper.setText(R.id.order_business_name, builder);
                        } else {
                            helper.setText(R.id.order_business_name, OrderProgressListFragment.this.getString(R.string
                                    .business_name, name));
                        }
                        if (item.goods != null && item.goods.price != null) {
                            String str = "";
                            // Price type 2 is labelled per hour (元/时); any other non-zero type is
                            // labelled per visit (元/次). The suffix is appended after formatting,
                            // so the gray span from offset 5 also covers it.
                            if (item.goods.priceType == 2) {
                                str = OrderProgressListFragment.this.getString(R.string.server_business_prices, item.goods.price) +
                                        "元/时";
                            } else {
                                str = OrderProgressListFragment.this.getString(R.string.server_business_prices, item.goods.price) +
                                        "元/次";
                            }
                            //服务单价 + 去掉单位
                            SpannableStringBuilder builder2 = new SpannableStringBuilder(str);
                            //设置文本颜色
                            ForegroundColorSpan colorSpan2 =
                                    new ForegroundColorSpan(OrderProgressListFragment.this.getResources().getColor(R
                                            .color.gray_text));
                            builder2.setSpan(colorSpan2, 5, builder2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            helper.setText(R.id.order_business_pice, builder2);
                        } else {
                            helper.setText(R.id.order_business_pice, OrderProgressListFragment.this.getString(R.string
                                    .server_business_price, ""));
                        }
                        //服务时长
                        if (item.goods != null && item.goods.duration > 0) {
                            helper.setText(R.id.order_business_timelong, "(" + item.goodsDuration / 3600 + "小时)");
                        }
                        //预约时间
                        if (item.goods != null) {
                            // Same seconds-to-milliseconds conversion as the return time, with the
                            // date grayed from offset 5.
                            SpannableStringBuilder builder4 = new SpannableStringBuilder(OrderProgressListFragment.this.getString(R
                                    .string.report_servcie_date, DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", (long) item.appointTime * 1000)));
                            //设置文本颜色
                            ForegroundColorSpan colorSpan4 =
                                    new ForegroundColorSpan(OrderProgressListFragment.this.getResources().getColor(R
                                            .color.gray_text));
                            builder4.setSpan(colorSpan4, 5, builder4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            helper.setText(R.id.order_subcribe_time, builder4);
                        } else {
                            helper.setText(R.id.order_subcribe_time, OrderProgressListFragment.this.getString(R.string.report_servcie_date, ""));
                        }
                        //合计
                        SpannableStringBuilder builder1 = new SpannableStringBuilder(OrderProgressListFragment.this.getString(R
                                .string.server_business_allprice, item.totalFee));
                        //设置文本颜色
                        ForegroundColorSpan colorSpan1 =
                                new ForegroundColorSpan(OrderProgressListFragment.this.getResources().getColor(R
                                        .color.red_price));
                        builder1.setSpan(colorSpan1, 5, builder1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ForegroundColorSpan colorSpan5 =
                                new ForegroundColorSpan(OrderProgressListFragment.this.getResources().getColor(R
                                        .color.gray_text));
                        builder1.setSpan(colorSpan5, builder1.length() - 1, builder1.length(), Spanned
                                .SPAN_EXCLUSIVE_EXCLUSIVE);
                        helper.setText(R.id.order_business_allpice, builder1);
                    }
                }
                // Wires the two row buttons for this order. When an action returns a non-null
                // result, the spinner is shown and page 1 is reloaded.
                O2OUtils.setOrderListButtontoFragment(OrderProgressListFragment.this, getFragmentManager(), (Button) helper.getView(R
                        .id.order_btn_1), (Button) helper.getView(R.id.order_btn_2), item, new Callback() {

                    @Override
                    public void onCallback(
                            BaseResult result, int mTextRes) {
                        if (result != null) {
                            mSwipeRefreshLayout.setRefreshing(true);
                            loadData(true);
                        }
                    }


                });
            }
        };

        mListView = mViewFinder.find(android.R.id.list);
        mListView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.margin));
        // The empty view is shown by ListView whenever the adapter has no rows, such as after a
        // failed refresh clears the list.
        mListView.setEmptyView(mViewFinder.find(android.R.id.empty));
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(mFragmentActivity, OrderDetailActivity.class);
                // Passes the order itself and its id to the detail screen. Request code 103 makes
                // a result of 99 reload the list in onActivityResult.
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // onScroll fires repeatedly while the end of the list is visible. mLoadMore stops
                // the same page from being requested again until a response, an error or the
                // offline branch clears it.
                if (!mLoadMore && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                    // The next page is requested only when the list holds a whole number of
                    // 20-item pages. For example, 40 items loads page 3, while 35 items means the
                    // last page was short and nothing more is asked for. It is also skipped while
                    // a refresh is running.
                    if (mDatas.size() >= 20 && mDatas.size() % 20 == 0 && !mSwipeRefreshLayout.isRefreshing()) {
                        mLoadMore = true;
                        loadData(false);
                    }
                }
            }
        });
        // Initial load of page 1, run once the views and adapter exist.
        loadData(true);
    }

    private void loadData(final boolean isRefresh) {
        if (NetworkUtils.isNetworkAvaiable(mFragmentActivity)) {
            // The page is 1-based. For a next page, 20 loaded items give 20 / 20 + 1 = page 2.
            int page = 0;
            if (isRefresh) {
                page = 1;
            } else {
                page = mDatas.size() / 20 + 1;
            }
            HashMap<String, String> queryParams = new HashMap<>(2);

            queryParams.put("page", String.valueOf(page));
            // The status filter is fixed at 2 for every request from this list.
            queryParams.put("status", String.valueOf(2));
            ApiUtils.post(mFragmentActivity, "http://api.example/wap/v1/order.lists", queryParams, OrderListResultInfo.class, new Response
                    .Listener<OrderListResultInfo>() {
                @Override
                public void onResponse(OrderListResultInfo result) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (isRefresh) {
                        // On refresh, the list is cleared before the response is checked. So a
                        // refresh rejected by checkResponse ends with an empty list once notify
                        // runs below.
                        mDatas.clear();
                    } else {
                        // Releasing the guard on any page response, even an empty one, lets a
                        // later scroll try again.
                        mLoadMore = false;
                    }
                    if (O2OUtils.checkResponse(mFragmentActivity, result)) {
                        if (!ArraysUtils.isEmpty(result.data)) {
                            mDatas.addAll(result.data);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page shows a "no more" toast. Only a refresh needs notify
                            // here, because a page load left the list unchanged.
                            ToastUtils.show(mFragmentActivity.getApplicationContext(), R.string.common_not_more);
                            if (isRefresh) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (isRefresh) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error, a refresh empties the list so the empty view shows,
                    // while a page load keeps the rows already shown and only releases the guard.
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (isRefresh) {
                        mDatas.clear();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mLoadMore = false;
                    }
                }
            });
        } else {
            // Without a network the list is left as it is. The spinner is stopped and a page load
            // releases mLoadMore, so a later scroll can retry.
            if (!isRefresh)
                mLoadMore = false;
            // Stops a spinner started by pull-to-refresh, by a row button, or by onActivityResult.
            mSwipeRefreshLayout.setRefreshing(false);
            ToastUtils.show(mFragmentActivity, R.string.msg_error_network);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads page 1; the layout shows its own spinner.
        loadData(true);
    }

    /**
     * 返回结果为 99 时 重新刷新列表
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All four request codes, 100 through 103, act the same way: a result of 99 shows the
        // spinner and reloads page 1. Other codes or results are ignored.
        if (requestCode == 100 && resultCode == 99) {
            mSwipeRefreshLayout.setRefreshing(true);
            loadData(true);
        } else if (requestCode == 101 && resultCode == 99) {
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

    /**
     * 当界面跳转  恢复正常时 会 重新刷新数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // The static flag is cleared before loading, so each time it is set causes one reload. No
        // spinner is shown for this reload.
        if (Constants.isOrderProgress) {
            Constants.isOrderProgress = false;
            loadData(true);
        }
    }

}
