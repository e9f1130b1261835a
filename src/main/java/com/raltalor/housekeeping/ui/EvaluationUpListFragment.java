/*
 * Shows a pull-to-refresh, paged list of order ratings fetched with request type 1, narrowed by
 * the staff and goods ids passed in the arguments when present. initView binds mDatas to an
 * adapter, attaches a scroll listener and makes the first request. Refreshing and scrolling to the
 * end both call loadData, which asks for one page of 20 rows and appends what comes back. The
 * mLoadMore flag and a check on the row count keep next-page requests from overlapping or landing
 * on a list that a refresh has replaced.
 */
package com.raltalor.housekeeping.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.hand.InterFace;
import com.raltalor.housekeeping.model.OrderRate;
import com.raltalor.housekeeping.model.result.RateListResultInfo;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.raltalor.housekeeping.util.RefreshLayoutUtils;
import com.zongyou.library.app.BaseFragment;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.DateUtil;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.StringUtil;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.volley.RequestManager;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EvaluationUpListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    // Read from this fragment's arguments in initView, so each instance keeps its own ids, also
    // when the system recreates it.
    private String goodsId;
    private String staffId;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView mListView;
    private CommonAdapter<OrderRate> mAdapter;
    /**
     * This is the same list object the adapter reads, so it is only cleared or appended to, each
     * time followed by notifyDataSetChanged.
     */
    private List<OrderRate> mDatas = new ArrayList<>();
    /**
     * Set just before a next-page request, and cleared again however that request ends, so the
     * scroll listener starts at most one at a time.
     */
    private boolean mLoadMore;

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.common_refresh_empty, container, false);
    }

    public static EvaluationUpListFragment getInstance(Bundle bundle) {
        EvaluationUpListFragment fragment = new EvaluationUpListFragment();
        // A null bundle sets no arguments, so the fragment has no ids.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            goodsId = getArguments().getString("goodsId");
            staffId = getArguments().getString("staffId");
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) mViewFinder.find(R.id.swipe_container);
        RefreshLayoutUtils.initSwipeRefreshLayout(mFragmentActivity, mSwipeRefreshLayout, this, true);
        // Rows are reused, so the reply block's visibility is set on every bind, not only when a
        // reply exists.
        mAdapter = new CommonAdapter<OrderRate>(mFragmentActivity, mDatas, R.layout.item_customer_evaluation) {
            @Override
            public void convert(ViewHolder helper, OrderRate item, int position) {
                // The phone is masked by StringUtil.mobileHide; a missing avatar uses a fixed
                // default image URL.
                if (item.user != null) {
                    helper.setText(R.id.eva_mobile, StringUtil.mobileHide(item.user.mobile));
                    helper.setImageUrl(R.id.eva_head,
                            TextUtils.isEmpty(item.user.avatar) ? "http://avatar.example/default" : item.user.avatar,
                            RequestManager.getImageLoader(), R.drawable.ic_empty);
                }
                // Only the three known result codes set a color; for any other code the color is
                // not touched, though getType still gives the label.
                if (InterFace.EVALUATE_STATE.UP.code.equals(item.result)) {
                    ((TextView) helper.getView(R.id.eva_status)).setTextColor(getResources().getColor(R.color.pink));
                } else if (InterFace.EVALUATE_STATE.DOWN.code.equals(item.result)) {
                    ((TextView) helper.getView(R.id.eva_status)).setTextColor(getResources().getColor(R.color.eva_down));
                } else if (InterFace.EVALUATE_STATE.MIDDLE.code.equals(item.result)) {
                    ((TextView) helper.getView(R.id.eva_status)).setTextColor(getResources().getColor(R.color.eva_middle));
                }
                helper.setText(R.id.eva_status, InterFace.EVALUATE_STATE.getType(item.result));
                helper.setText(R.id.eva_content, item.content);
                // The stored time is multiplied by 1000 before formatting, so 1600000000 goes in
                // as 1600000000000.
                helper.setText(R.id.eva_date, DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", item.createTime * 1000L));
                O2OUtils.setImageurl(mFragmentActivity, item.images, ((NetworkImageView) helper.getView(R.id.eva_image1)), ((NetworkImageView) helper.getView(R.id.eva_image2)), ((NetworkImageView) helper.getView(R.id.eva_image3)));
                if (!TextUtils.isEmpty(item.reply)) {
                    helper.getView(R.id.business_reply_layout).setVisibility(View.VISIBLE);
                    helper.setText(R.id.business_reply, item.reply);
                    // replyTime is parsed with Long.valueOf and then scaled the same way.
                    helper.setText(R.id.business_reply_time, DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", Long.valueOf(item.replyTime) * 1000));
                } else {
                    helper.getView(R.id.business_reply_layout).setVisibility(View.GONE);
                }
            }
        };

        mListView = (ListView) mViewFinder.find(android.R.id.list);
        mListView.setEmptyView(mViewFinder.find(android.R.id.empty));
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 判断是否到达底部
                if (!mLoadMore && (firstVisibleItem + visibleItemCount >= totalItemCount)
                        && mDatas.size() >= 20 && mDatas.size() % 20 == 0 &&
                        !mSwipeRefreshLayout.isRefreshing()) {
                    // Requests run only at the bottom of a list that holds a nonzero multiple of
                    // 20 rows and is not refreshing or loading. 60 rows lead to page 4; 47 rows
                    // mean a short last page, so no request is made. The flag is set first because
                    // onScroll keeps firing while the list sits at the bottom.
                    mLoadMore = true;
                    loadData(false);
                }
            }
        });
        // The first load runs as a refresh, so it asks for page 1.
        loadData(true);
    }

    private void loadData(final boolean isRefresh) {
        // Without a network, the list is left as it is, the spinner stops, a pending next-page
        // flag is released and a toast is shown.
        if (!NetworkUtils.isNetworkAvaiable(mFragmentActivity)) {
            mSwipeRefreshLayout.setRefreshing(false);
            if (!isRefresh) {
                mLoadMore = false;
            }
            ToastUtils.show(mFragmentActivity, R.string.msg_error_network);
            return;
        }
        // The list is cleared before the request is sent and the adapter is told at once, so the
        // list never lays out rows that are gone; each refresh path below notifies again.
        if (isRefresh) {
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
        }

        HashMap<String, String> data = new HashMap<>();
        // This list sends type 1, where EvaluationMiddleListFragment sends 2; the staff and goods
        // ids are added only when they are set.
        data.put("type", String.valueOf(1));
        if (staffId != null)
            data.put("staffId", staffId);
        if (goodsId != null)
            data.put("goodsId", goodsId);
        // For a next page, 20 rows give 20 / 20 + 1 = 2.
        final int page = isRefresh ? 1 : ((mDatas.size() / 20) + 1);
        data.put("page", String.valueOf(page));
        ApiUtils.post(mFragmentActivity, "http://api.housekeeping.example/wap/v1/rate.staff.lists", data, RateListResultInfo.class, new Response.Listener<RateListResultInfo>() {
            @Override
            public void onResponse(RateListResultInfo response) {
                mSwipeRefreshLayout.setRefreshing(false);
                if (!isRefresh) {
                    mLoadMore = false;
                    // A refresh since the request replaced the list: this page no longer follows it.
                    if (mDatas.size() != (page - 1) * 20) {
                        return;
                    }
                }
                // Accepted data is appended. An empty page shows a "no more" toast, and on a
                // refresh it still notifies, so the empty view appears.
                if (O2OUtils.checkResponse(mFragmentActivity, response)) {
                    if (!ArraysUtils.isEmpty(response.data)) {
                        mDatas.addAll(response.data);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.show(mFragmentActivity, R.string.common_not_more);
                        if (isRefresh) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (isRefresh)
                    mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed refresh notifies the cleared list, and a failed next page frees the
                // flag so scrolling can retry.
                mSwipeRefreshLayout.setRefreshing(false);
                if (isRefresh) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mLoadMore = false;
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull always reloads from page 1, even while a next-page request is out.
        loadData(true);
    }


}
