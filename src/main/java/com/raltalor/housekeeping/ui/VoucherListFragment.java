/*
 * Shows the user's vouchers as a paged list, 20 per page, with pull-to-refresh and loading of the
 * next page when scrolled to the end. loadData posts a page request and appends the rows to
 * mDatas, which the adapter renders; a refresh asks for page 1 and replaces the rows once the
 * reply arrives. mLoadMore guards against overlapping page loads and stops paging after an empty
 * page. With the isVoucherList argument set, tapping a row returns that voucher to the host
 * activity, which then finishes.
 */
package com.raltalor.housekeeping.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

public class VoucherListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Rows shared with the adapter; the row count also gives the next page number.
     */
    private List<UserPromotion> mDatas = new ArrayList<>();
    private CommonAdapter<UserPromotion> mAdapter;
    private ListView mListView;
    /**
     * True while a next-page request is pending, and kept true after an empty page so scrolling
     * asks for nothing more until a refresh.
     */
    private boolean mLoadMore = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static VoucherListFragment getInstance(Bundle bundle) {
        VoucherListFragment listFragment = new VoucherListFragment();
        if (bundle != null) {
            listFragment.setArguments(bundle);
        }
        return listFragment;
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.common_refresh_empty, container, false);
    }

    @Override
    protected void initView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mViewFinder.find(R.id.swipe_container);
        RefreshLayoutUtils.initSwipeRefreshLayout(mFragmentActivity, mSwipeRefreshLayout, this, true);
        mAdapter = new CommonAdapter<UserPromotion>(mFragmentActivity, mDatas, R.layout.item_voucher_not_use) {
            @Override
            public void convert(ViewHolder helper, UserPromotion item, int position) {
                // An expireTime of 0 means the voucher never expires; other values are taken as
                // seconds and multiplied by 1000 before formatting.
                helper.setText(R.id.dataused_tv, item.expireTime == 0 ? getString(R.string.never_dated) : DateUtil.UTC2GMT("yyyy.MM.dd", item.expireTime * 1000L));
                TextView moneyTextView = (TextView) helper.getView(R.id.money_tv);
                helper.setText(R.id.valuevouch_tv, getString(R.string.label_coupon));
                // Even and odd rows alternate between the two background images.
                helper.getView(R.id.used_llayout).setBackgroundResource(position % 2 == 0 ? R.mipmap.bg_voucher_platform : R.mipmap.bg_voucher_business);
                moneyTextView.setTextColor(getResources().getColor(R.color.textColorPrice));
                // Only the currency sign, characters 0 to 1, gets the text_size span; the amount
                // appended after it keeps the view's own size.
                SpannableStringBuilder spannableString = new SpannableStringBuilder("￥");
                spannableString.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.append(String.valueOf(item.promotion.money));
                moneyTextView.setText(spannableString);
                helper.setText(R.id.content_tv, item.promotion.brief);
            }
        };
        mListView = (ListView) mViewFinder.find(android.R.id.list);
        mListView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.margin_small));
        mListView.setEmptyView(mViewFinder.find(android.R.id.empty));
        mListView.setAdapter(mAdapter);
        // Picking mode: the row's UserPromotion goes back as the Parcelable extra data with
        // RESULT_OK, and the host activity finishes.
        if (getArguments() != null && getArguments().getBoolean("isVoucherList")) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.putExtra("data", (Parcelable) mDatas.get(position));
                    mFragmentActivity.setResult(Activity.RESULT_OK, intent);
                    mFragmentActivity.finish();
                }
            });
        } else {
            // Browse mode: rows have no click handler, and the transparent selector hides the
            // press highlight.
            mListView.setSelector(android.R.color.transparent);
        }
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more only when the last row is visible and the list holds whole pages: 40
                // rows ask for page 3, while 35 rows mean the last page was short and nothing is
                // asked.
                if (!mLoadMore && firstVisibleItem + visibleItemCount >= totalItemCount
                        && mDatas.size() >= 20 && mDatas.size() % 20 == 0) {
                    // A page load never starts during a refresh, so the two replies do not both
                    // change the list at once.
                    if (!mSwipeRefreshLayout.isRefreshing()) {
                        mLoadMore = true;
                        loadData(false);
                    }
                }
            }
        });
    }

    public void loadData(final boolean isRefresh) {
        if (NetworkUtils.isNetworkAvaiable(mFragmentActivity)) {
            HashMap<String, String> data = new HashMap<>(2);
            data.put("status", String.valueOf(0));
            // A refresh asks for page 1; otherwise the next page follows from the row count, e.g.
            // 40 rows give page 3.
            data.put("page", String.valueOf(isRefresh ? 1 : (mDatas.size() / 20 + 1)));
            ApiUtils.post(mFragmentActivity, "http://api.housekeeping.example/wap/v1/user.promotion.lists", data, ValueVoucherResult.class, new Response.Listener<ValueVoucherResult>() {
                @Override
                public void onResponse(ValueVoucherResult response) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    // A refresh replaces the list, so old rows are cleared only once the response
                    // arrives; both release the load-more flag, so paging can start again.
                    if (isRefresh) {
                        mDatas.clear();
                        mLoadMore = false;
                    } else {
                        mLoadMore = false;
                    }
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
                    } else {
                        // A rejected refresh leaves the list empty and shows the empty view; a
                        // rejected page load keeps the rows it has.
                        if (isRefresh) {
                            mDatas.clear();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the spinner stops; a refresh empties the list, while a page load
                    // releases the flag so the next scroll tries again.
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
            // Without a network nothing is sent: the flag is released, the spinner is stopped and
            // a toast is shown.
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
        // Request codes 100, 101 and 102 with result 99 each show the spinner and reload page 1.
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

    /**
     * Called by the swipe gesture and by VoucherActivity after a code is redeemed.
     */
    @Override
    public void onRefresh() {
        loadData(true);
    }

    /**
     * Reloads page 1 whenever the fragment resumes, including its first display, so the list stays
     * empty until the first reply arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData(true);
    }
}
