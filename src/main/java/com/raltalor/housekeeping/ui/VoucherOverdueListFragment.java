/*
 * Shows the user's overdue vouchers in a list that can be pulled to refresh and loads more pages
 * as it scrolls. A refresh comes from a pull, from resuming, or from certain activity results, and
 * each one calls loadData(true), which asks for page 1 and replaces the list. Scrolling to the
 * bottom calls loadData(false), which asks for the next page of 20 and appends it. The mLoadMore
 * flag is shared by the scroll listener and the response callbacks, so at most one next-page
 * request is pending at a time.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.UserPromotion;
import com.raltalor.housekeeping.model.result.ValueVoucherResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.raltalor.housekeeping.util.RefreshLayoutUtils;
import com.zongyou.library.app.BaseFragment;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.DateUtil;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VoucherOverdueListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    /**
     * Backs the adapter directly, so any change here must be followed by notifyDataSetChanged
     * before the list shows it. Its size also sets the next page number.
     */
    private List<UserPromotion> mDatas = new ArrayList<>();
    private CommonAdapter<UserPromotion> mAdapter;
    /**
     * Set while a next-page request is pending, and left set after an empty page so that scrolling
     * asks for nothing more. Each refresh response clears it again.
     */
    private boolean mLoadMore = false;

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.common_refresh_empty, container, false);
    }

    @Override
    protected void initView() {
        mSwipeRefreshLayout = mViewFinder.find(R.id.swipe_container);
        RefreshLayoutUtils.initSwipeRefreshLayout(mFragmentActivity, mSwipeRefreshLayout, this, true);
        mAdapter = new CommonAdapter<UserPromotion>(mFragmentActivity, mDatas, R.layout.item_voucher_used) {
            @Override
            public void convert(ViewHolder helper, UserPromotion item, int position) {
                // An expireTime of 0 shows the never-expires text. Any other value is taken as
                // seconds and multiplied by 1000 into milliseconds before it is formatted as
                // year.month.day.
                helper.setText(R.id.dataused_tv,
                        item.expireTime == 0 ? (getString(R.string.never_dated)) : DateUtil.UTC2GMT("yyyy.MM.dd", item.expireTime * 1000L));
                TextView moneyTextView = helper.getView(R.id.money_tv);
                helper.setText(R.id.valuevouch_tv, getString(R.string.label_coupon));
                // The background alternates by row: even positions get the platform image, odd
                // positions get the business image.
                helper.getView(R.id.used_llayout).setBackgroundResource(position % 2 == 0 ? R.mipmap.bg_voucher_platform : R.mipmap.bg_voucher_business);
                moneyTextView.setTextColor(getResources().getColor(R.color.textColorPrice));
                SpannableStringBuilder spannableString = new SpannableStringBuilder("￥");
                // The size span covers only the currency sign at index 0. Because it is exclusive
                // at the end, the amount appended next keeps the view's normal text size.
                spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.append(String.valueOf(item.promotion.money));
                moneyTextView.setText(spannableString);
                helper.setText(R.id.content_tv, item.promotion.brief);
            }
        };
        mListView = mViewFinder.find(android.R.id.list);
        mListView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.margin_small));
        mListView.setSelector(android.R.color.transparent);
        mListView.setEmptyView(mViewFinder.find(android.R.id.empty));
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Asks for more only when the last row is visible, no load or refresh is running,
                // and the list holds a whole number of pages. For example, 40 items qualifies,
                // while 35 means the last page was short and 0 or 10 loads nothing.
                if (!mLoadMore && (firstVisibleItem + visibleItemCount >= totalItemCount && mDatas.size() >= 20 && (mDatas.size() % 20 == 0) && !mSwipeRefreshLayout.isRefreshing())) {
                    mLoadMore = true;
                    loadData(false);
                }
            }
        });
    }

    private void loadData(final boolean isRefresh) {
        if (NetworkUtils.isNetworkAvaiable(mFragmentActivity)) {
            final HashMap<String, String> data = new HashMap<>(2);
            data.put("status", String.valueOf(1));
            // Pages are 20 items long and count from 1. With 40 items loaded, a next-page request
            // asks for page 40 / 20 + 1 = 3.
            data.put("page", String.valueOf(isRefresh ? 1 : mDatas.size() / 20 + 1));
            ApiUtils.post(mFragmentActivity, "http://api.app.example/wap/v1/user.promotion.lists", data, ValueVoucherResult.class, new Response.Listener<ValueVoucherResult>() {
                @Override
                public void onResponse(ValueVoucherResult response) {
                    // Every path through this callback stops the refresh spinner and clears the
                    // pending flag first, so a later pull or scroll can start a new request.
                    mSwipeRefreshLayout.setRefreshing(false);
                    if (isRefresh) {
                        mDatas.clear();
                        mLoadMore = false;
                    } else {
                        mLoadMore = false;
                    }
                    // A response that fails the check keeps the current rows when paging. On a
                    // refresh it empties the list, so the empty view appears.
                    if (O2OUtils.checkResponse(mFragmentActivity, response)) {
                        if (!ArraysUtils.isEmpty(response.data)) {
                            mDatas.addAll(response.data);
                            mAdapter.notifyDataSetChanged();
                        } else if (isRefresh) {
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // no further page: no more requests from scrolling until a refresh
                            mLoadMore = true;
                        }
                    } else if (isRefresh) {
                        mDatas.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // After a failed refresh the old rows are dropped. After a failed next-page
                    // request the rows stay and the flag is cleared, so the next scroll retries.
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
            // Without a network no request is sent. The pending flag is still cleared so that a
            // later scroll can try again.
            if (!isRefresh) {
                mLoadMore = false;
            }
            mSwipeRefreshLayout.setRefreshing(false);
            ToastUtils.show(mFragmentActivity, R.string.msg_error_network);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three request codes, each with result code 99, lead to the same action: the spinner is
        // shown by hand, because the refresh is not started by a pull, and then the list is
        // reloaded from page 1.
        if (requestCode == 100 && resultCode == 99) {
            mSwipeRefreshLayout.setRefreshing(true);
            loadData(true);
        } else if (requestCode == 101 && resultCode == 99) {
            mSwipeRefreshLayout.setRefreshing(true);
            loadData(true);
        } else if (requestCode == 102 && resultCode == 99) {
            mSwipeRefreshLayout.setRefreshing(true);
            loadData(true);
        }
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, including the first one, which fills the list
        // initially.
        loadData(true);
    }
}
