/*
 * Lists recharge promotions fetched from the server in pages of 20 and opens RechargePayActivity
 * with the tapped PromotionInfo as the "data" extra. initView builds the adapter over the shared
 * mDatas list and starts a refresh. The scroll listener asks loadData for the next page once the
 * last row is visible. mLoadMore is the flag shared by the scroll listener and the loadData
 * callbacks, so that only one next-page request runs at a time.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.PromotionInfo;
import com.raltalor.housekeeping.model.result.RechargeListResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.app.BaseFragment;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RechargeListFragment extends BaseFragment {
    public static int RESULT_RECHARGE = 11;
    private ListView mListView;
    private CommonAdapter<PromotionInfo> mAdapter;
    private List<PromotionInfo> mDatas = new ArrayList<>();
    private boolean mLoadMore = false;

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.common_list, container, false);
    }

    @Override
    protected void initView() {
        mAdapter = new CommonAdapter<PromotionInfo>(mFragmentActivity, mDatas,
                R.layout.item_recharge) {
            @Override
            public void convert(ViewHolder helper, PromotionInfo item,
                    int position) {
                // Even positions get the platform background and odd ones the business background,
                // so the rows alternate.
                helper.getView(R.id.recharge_container).setBackgroundResource(
                        position % 2 == 0 ? R.mipmap.bg_recharge_platform : R.mipmap.bg_recharge_business);
                helper.setText(R.id.recharge_money, getString(
                        R.string.recharge_item_money,
                        String.valueOf(item.conditionLimit)));
                helper.setText(R.id.recharge_content, getString(
                        R.string.recharge_item_give,
                        String.valueOf(item.money), item.name,
                        String.valueOf(item.conditionCount)));
            }
        };
        mListView = mViewFinder.find(android.R.id.list);
        mListView.setEmptyView(mViewFinder.find(android.R.id.empty));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(mFragmentActivity,
                        RechargePayActivity.class);
                // The position indexes mDatas directly; this lines up with the rows because the
                // adapter wraps this same list.
                intent.putExtra("data", (Parcelable) mDatas.get(position));
                startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // The next page is requested only when the last row is visible, no request is in
                // flight, and mDatas holds a whole number of 20-item pages. For example, 40 items
                // qualify, while 35 means the last page came back short, so nothing more is
                // fetched.
                if (!mLoadMore
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && mDatas.size() >= 20 && mDatas.size() % 20 == 0) {
                    // Set before the call so that further onScroll events during the request start
                    // no duplicates; each outcome of loadData(false) sets it again.
                    mLoadMore = true;
                    loadData(false);
                }
            }
        });
        loadData(true);
    }

    /**
     * A refresh asks for page 1 and replaces the list when the reply arrives; a non-refresh call
     * asks for the page after those already held and appends to the list. Volley delivers these
     * callbacks on the main thread by default, so they touch mDatas and the adapter directly.
     */
    private void loadData(final boolean isRefresh) {
        if (NetworkUtils.isNetworkAvaiable(mFragmentActivity)) {
            HashMap<String, String> data = new HashMap<String, String>(1);
            // The page number comes from the count already held: 40 items gives 40 / 20 + 1 = 3.
            data.put("page",
                    String.valueOf(isRefresh ? 1 : mDatas.size() / 20 + 1));
            ApiUtils.post(mFragmentActivity, "http://api.service.example/wap/v1/promotion.rechargelists", data,
                    RechargeListResult.class,
                    new Response.Listener<RechargeListResult>() {
                        @Override
                        public void onResponse(RechargeListResult response) {
                            // A refresh clears the old rows before the response check, so they are
                            // dropped even when the reply then fails.
                            if (isRefresh) {
                                mDatas.clear();
                                mLoadMore = false;
                            } else {
                                mLoadMore = false;
                            }
                            if (O2OUtils.checkResponse(mFragmentActivity,
                                    response)) {
                                if (!ArraysUtils.isEmpty(response.data)) {
                                    mDatas.addAll(response.data);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.show(mFragmentActivity,
                                            R.string.common_not_more);
                                    // An empty refresh still notifies the adapter, so the cleared
                                    // list and the empty view are shown.
                                    if (isRefresh)
                                        mAdapter.notifyDataSetChanged();
                                    else
                                        mLoadMore = true;// 没有下一页：刷新前不再请求
                                }
                            } else if (isRefresh) {
                                // A refresh that fails the response check leaves an empty list
                                // rather than stale rows.
                                mDatas.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed refresh empties the list; a failed next page keeps the rows
                            // and re-arms scrolling so that a later scroll retries.
                            if (isRefresh) {
                                mDatas.clear();
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mLoadMore = false;
                            }
                        }
                    });
        } else {
            // Without a network nothing is sent; re-arming the flag lets a later scroll try the
            // same page again.
            if (!isRefresh) {
                mLoadMore = false;
            }
            ToastUtils.show(mFragmentActivity, R.string.msg_error_network);
        }
    }
}
