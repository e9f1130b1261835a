/*
 * Shows a pull-to-refresh list of order ratings fetched 20 per page, optionally filtered by the
 * goodsId and staffId arguments. initView sets up the adapter, the scroll listener and the first
 * load. loadData either clears the list and fetches page 1 or appends the next page, and its
 * callbacks keep mDatas, the adapter and the mLoadMore flag in step. Each row is bound by the
 * adapter's convert from one OrderRate: user, opinion with its colour, text, date, three image
 * views and an optional reply.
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

public class EvaluationAllListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * True while a load-more request is in flight; onScroll sets it, and every load-more outcome
     * in loadData clears it.
     */
    private boolean mLoadMore;
    private ListView mListView;
    /**
     * Read from this fragment's arguments in initView, so each instance keeps its own filter, also
     * when the system recreates it. Without arguments there is no filter.
     */
    private String goodsId;
    /**
     * Read from the same arguments as goodsId; each non-null filter is sent under its own key.
     */
    private String staffId;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CommonAdapter<OrderRate> mAdapter;
    /**
     * Backing list shared with the adapter. Rows are only added or cleared in loadData, so its
     * size is what the page arithmetic works from.
     */
    private List<OrderRate> mDatas = new ArrayList<OrderRate>();

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        // The layout supplies the swipe_container, list and empty views that initView looks up.
        return inflater.inflate(R.layout.common_refresh_empty, container,
                false);
    }

    /**
     * A null bundle leaves the fragment without arguments, so both filters stay null and no filter
     * key is sent.
     */
    public static EvaluationAllListFragment getInstance(Bundle param) {
        EvaluationAllListFragment fragment = new EvaluationAllListFragment();
        if (param != null) {
            fragment.setArguments(param);
        }
        return fragment;
    }

    @Override
    protected void initView() {
        if (getArguments() != null) {
            goodsId = getArguments().getString("goodsId");
            staffId = getArguments().getString("staffId");
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) mViewFinder
                .find(R.id.swipe_container);
        // Registers this fragment as the refresh listener, so a swipe calls onRefresh.
        RefreshLayoutUtils.initSwipeRefreshLayout(mFragmentActivity,
                mSwipeRefreshLayout, this, true);

        mAdapter = new CommonAdapter<OrderRate>(mFragmentActivity, mDatas,
                R.layout.item_customer_evaluation) {
            @Override
            public void convert(ViewHolder helper, OrderRate item, int position) {
                // Without a user, the mobile and avatar views are not set for this row.
                if (item.user != null) {
                    helper.setText(R.id.eva_mobile,
                            StringUtil.mobileHide(item.user.mobile));
                    // An empty avatar falls back to a fixed default image URL; R.drawable.ic_empty
                    // is also passed to the image loader.
                    helper.setImageUrl(R.id.eva_head,
                            TextUtils.isEmpty(item.user.avatar) ? "http://blog.example/default"
                                    : item.user.avatar,
                            RequestManager.getImageLoader(),
                            R.drawable.ic_empty);
                }

                // The status colour follows the result code: UP is pink, while DOWN and MIDDLE get
                // their own colours. Any other code leaves the colour untouched, but the text is
                // still set from getType.
                if (InterFace.EVALUATE_STATE.UP.code.equals(item.result)) {
                    ((TextView) helper.getView(R.id.eva_status))
                            .setTextColor(getResources().getColor(R.color.pink));
                } else if (InterFace.EVALUATE_STATE.DOWN.code.equals(item.result)) {
                    ((TextView) helper.getView(R.id.eva_status))
                            .setTextColor(getResources().getColor(
                                    R.color.eva_down));
                } else if (InterFace.EVALUATE_STATE.MIDDLE.code.equals(item.result)){
                    ((TextView) helper.getView(R.id.eva_status))
                            .setTextColor(getResources().getColor(R.color.eva_middle));
                }
                helper.setText(R.id.eva_status,InterFace.EVALUATE_STATE.getType(item.result));

                helper.setText(R.id.eva_content, item.content);
                // createTime is scaled by 1000L before formatting, so the value is computed as a
                // long in milliseconds.
                helper.setText(
                        R.id.eva_date,
                        DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", item.createTime * 1000L));
                O2OUtils.setImageurl(mFragmentActivity, item.images,
                        (NetworkImageView) helper.getView(R.id.eva_image1),
                        (NetworkImageView) helper.getView(R.id.eva_image2),
                        (NetworkImageView) helper.getView(R.id.eva_image3));
                // The reply block is shown, with its text and time, only for a non-empty reply;
                // otherwise it is hidden.
                if (!TextUtils.isEmpty(item.reply)) {
                    helper.getView(R.id.business_reply_layout).setVisibility(
                            View.VISIBLE);
                    helper.setText(R.id.business_reply, item.reply);
                    // replyTime is parsed with Long.valueOf and scaled to milliseconds in the same
                    // way.
                    helper.setText(
                            R.id.business_reply_time,
                            DateUtil.UTC2GMT("yyyy-MM-dd HH:mm",
                                    Long.valueOf(item.replyTime) * 1000L));
                } else {
                    helper.getView(R.id.business_reply_layout).setVisibility(
                            View.GONE);
                }

            }
        };
        mListView = (ListView) mViewFinder.find(android.R.id.list);
        // The empty view takes over whenever the adapter reports no rows.
        mListView.setEmptyView(mViewFinder.find(android.R.id.empty));
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Loads more at the bottom only when the list holds a non-zero multiple of 20. A
                // shorter last page means there is nothing more to load. mLoadMore blocks repeat
                // calls until the response arrives, or is cleared at once when offline.
                if ((!mLoadMore)
                        && ((firstVisibleItem + visibleItemCount) >= totalItemCount)
                        && (mDatas.size() >= 20)
                        && ((mDatas.size() % 20) == 0)
                        && (!mSwipeRefreshLayout.isRefreshing())) {
                    mLoadMore = true;
                    loadData(false);
                }
            }
        });
        // The first load, of page 1, starts as soon as the views are set up.
        loadData(true);
    }

    private void loadData(final boolean isRefresh) {
        if (NetworkUtils.isNetworkAvaiable(mFragmentActivity)) {
            if (isRefresh) {
                // Cleared before the request, and the adapter is told at once, so the list never
                // lays out rows that are gone.
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
            }
            HashMap<String, String> data = new HashMap<String, String>();
            // type is always sent as "0"; the filters are added only when present.
            data.put("type", String.valueOf(0));
            if (staffId != null) {
                data.put("staffId", staffId);
            }
            if (goodsId != null) {
                data.put("goodsId", goodsId);
            }
            // Pages start at 1. For a load-more, the next page follows from the rows already held:
            // 40 rows gives page 3, so the check on return expects 40 rows still to be there.
            final int page = isRefresh ? 1 : (mDatas.size() / 20 + 1);
            data.put("page", String.valueOf(page));
            ApiUtils.post(mFragmentActivity,
                    "http://api.housekeeping.example/wap/v1/rate.staff.lists", data,
                    RateListResultInfo.class,
                    new Response.Listener<RateListResultInfo>() {
                        @Override
                        public void onResponse(RateListResultInfo response) {
                            // The refresh indicator stops on every response, before any check.
                            mSwipeRefreshLayout.setRefreshing(false);
                            // The flag is cleared before the stale-page check, so even a discarded
                            // page lets the next scroll load again.
                            if (!isRefresh) {
                                mLoadMore = false;
                                // A refresh since the request replaced the list: this page no
                                // longer follows it.
                                if (mDatas.size() != (page - 1) * 20) {
                                    return;
                                }
                            }
                            if (O2OUtils.checkResponse(mFragmentActivity,
                                    response)) {
                                if (!ArraysUtils.isEmpty(response.data)) {
                                    // The page's rows go after the current ones, and the adapter
                                    // redraws.
                                    mDatas.addAll(response.data);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.show(mFragmentActivity,
                                            R.string.common_not_more);
                                    // An empty refresh notifies the adapter again; the empty
                                    // view shows.
                                    if (isRefresh) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }

                            } else {
                                // When a refresh fails the check, the list has already been
                                // emptied, so notifying the adapter brings up the empty view.
                                if (isRefresh) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    // After a failed refresh, the emptied list is redrawn so the empty view shows.
                    // A failed load-more only frees the flag, so scrolling to the bottom tries the
                    // same page again.
                    if (isRefresh) {
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mLoadMore = false;
                    }
                }
            });
        } else {
            // With no network, nothing is cleared, so existing rows stay visible; a load-more
            // may be tried again.
            mSwipeRefreshLayout.setRefreshing(false);
            if (!isRefresh) {
                mLoadMore = false;
            }
            ToastUtils.show(mFragmentActivity, R.string.msg_error_network);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe reloads from page 1 and replaces the whole list.
        loadData(true);
    }
}
