/*
 * Shows a paged list of evaluations fetched from a remote endpoint, with swipe-to-refresh and
 * load-more on reaching the end of the list. initView reads the optional goodsId and staffId
 * arguments, builds the adapter over mDatas, hooks the scroll listener and starts the first load.
 * loadData sends the request, and its callbacks append rows and clear the spinner. Pages hold 20
 * rows, so the page number and the decision to load more both come from mDatas.size(). The
 * mLoadMore flag keeps at most one next-page request in flight.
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

/**
 * Implementing OnRefreshListener lets the swipe layout call onRefresh when the user pulls down.
 */
public class EvaluationDownListFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView mListView;
	private CommonAdapter<OrderRate> mAdapter;

	/**
	 * The adapter shares this list and it is only changed in place, so the list view sees each
	 * change after notifyDataSetChanged; its size also drives paging.
	 */
	private List<OrderRate> mDatas = new ArrayList<OrderRate>();
	/**
	 * True from the moment a next-page request is started until its response, its error or the
	 * offline check ends it.
	 */
	private boolean mLoadMore;
	/**
	 * Read from this fragment's arguments in initView, so each instance keeps its own ids, also
	 * when the system recreates it.
	 */
	private String goodsId;
	private String staffId;

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {

		// Passing false to attachToRoot leaves attaching the view to the fragment machinery.
		return inflater.inflate(R.layout.common_refresh_empty, container,
				false);
	}
	/**
	 * Null args leave the fragment without arguments, so it has no ids.
	 */
	public static EvaluationDownListFragment getInstance(Bundle args) {
		EvaluationDownListFragment instance = new EvaluationDownListFragment();
		if (args != null) {
			instance.setArguments(args);
		}
		return instance;
	}
	@Override
	protected void initView() {
		// Without arguments both ids stay null, and loadData then leaves them out of the request.
		if (getArguments() != null) {
			goodsId=getArguments().getString("goodsId");
			staffId=getArguments().getString("staffId");
		}
		mSwipeRefreshLayout = (SwipeRefreshLayout) mViewFinder
				.find(R.id.swipe_container);
		// Passing this registers onRefresh as the handler for the pull gesture.
		RefreshLayoutUtils.initSwipeRefreshLayout(mFragmentActivity,
				mSwipeRefreshLayout, this, true);

		mAdapter = new CommonAdapter<OrderRate>(mFragmentActivity, mDatas,
				R.layout.item_customer_evaluation) {
			@Override
			public void convert(ViewHolder helper, OrderRate item,int position) {
				// When an item has no user, the mobile and head views are left as they are.
				if(item.user!=null){
					helper.setText(R.id.eva_mobile, StringUtil.mobileHide(item.user.mobile));
					helper.setImageUrl(R.id.eva_head,TextUtils.isEmpty(item.user.avatar)?"http://www.blog.example/user":item.user.avatar,RequestManager.getImageLoader(),R.drawable.ic_empty);
				}
				// The status colour is picked by result code; a code matching none of the three
				// leaves the colour unchanged.
				if(InterFace.EVALUATE_STATE.UP.code.equals(item.result)){
					((TextView)helper.getView(R.id.eva_status)).setTextColor(getResources().getColor(R.color.pink));
				}else if(InterFace.EVALUATE_STATE.DOWN.code.equals(item.result)){
					((TextView)helper.getView(R.id.eva_status)).setTextColor(getResources().getColor(R.color.eva_down));
				}else if(InterFace.EVALUATE_STATE.MIDDLE.code.equals(item.result)){
					((TextView)helper.getView(R.id.eva_status)).setTextColor(getResources().getColor(R.color.eva_middle));
				}
				helper.setText(R.id.eva_status, InterFace.EVALUATE_STATE.getType(item.result));
				helper.setText(R.id.eva_content, item.content);
				// createTime is treated as seconds, and multiplying by the long literal 1000L
				// keeps the product in long arithmetic.
				helper.setText(R.id.eva_date, DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", item.createTime*1000L));
				O2OUtils.setImageurl(mFragmentActivity, item.images,(NetworkImageView)helper.getView(R.id.eva_image1),(NetworkImageView)helper.getView(R.id.eva_image2),(NetworkImageView)helper.getView(R.id.eva_image3));
				if(!TextUtils.isEmpty(item.reply)){
					helper.getView(R.id.business_reply_layout).setVisibility(View.VISIBLE);
					helper.setText(R.id.business_reply, item.reply);
					// replyTime is converted to a long and scaled from seconds to milliseconds,
					// the same as createTime.
					helper.setText(R.id.business_reply_time, DateUtil.UTC2GMT("yyyy-MM-dd HH:mm", Long.valueOf(item.replyTime)*1000));
				}else{

					// Rows are reused by the list view, so the reply block must be hidden
					// explicitly when an item has no reply.
					helper.getView(R.id.business_reply_layout).setVisibility(View.GONE);
				}
			}
		};

		mListView = (ListView) mViewFinder.find(android.R.id.list);
		// The empty view shows whenever the adapter has no rows, including just after a refresh
		// clears the list.
		mListView.setEmptyView(mViewFinder.find(android.R.id.empty));
		mListView.setAdapter(mAdapter);
		// 监听滚动事件
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(
					AbsListView absListView, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView absListView,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

				// onScroll fires many times per gesture; this flag blocks a second next-page
				// request until the response or error, or loadData when offline, clears it.
				if (mLoadMore) {
					return;
				}

				// 如果滚动到最底部，则请求更多评价
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
					// 如果符合以下条件的话，则加载更多
					// 1、当前数据数量不少于20条；
					// 2、当前数据数量是20的整数倍；
					// 3、当前没有在刷新中
					if (mDatas.size() >= 20
							&& mDatas.size() % 20 == 0
							&& !mSwipeRefreshLayout.isRefreshing()) {
						// With 40 rows, both tests pass and page 3 is requested; with 35 rows, the
						// last page was short, so no request is made.
						mLoadMore = true;
						loadData(false);
					}
				}
			}
		});
		// 初始化数据
		loadData(true);
	}

	/**
	 * 获取列表数据
	 *
	 * @param isRefresh true代表更新最新数据 false代表加载更多
	 */
	private void loadData(final boolean isRefresh) {
		// When offline, the spinner is stopped and a load-more releases its flag; otherwise no
		// callback would ever clear it.
		if (!NetworkUtils.isNetworkAvaiable(mFragmentActivity)) {
			mSwipeRefreshLayout.setRefreshing(false);
			if (!isRefresh) {
				mLoadMore = false;
			}
			ToastUtils.show(mFragmentActivity,R.string.msg_error_network);
			return;
		}
		// The list empties right away and the adapter is told at once, so the list never lays out
		// rows that are gone.
		if (isRefresh) {
			//如果是刷新则清除之前的数据
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		HashMap<String, String> data = new HashMap<String, String>();
		// Sent on every request, whatever the ids are.
		data.put("type", String.valueOf(3));
		if(staffId!=null){
			data.put("staffId", staffId);
		}
		if(goodsId!=null){
			data.put("goodsId", goodsId);
		}
		// On refresh the page is 1; otherwise, with 40 rows it is 40 / 20 + 1 = 3.
		final int page = isRefresh ? 1 : mDatas.size() / 20 + 1;
		data.put("page", String.valueOf(page));
		ApiUtils.post(mFragmentActivity,
				"https://api.service.example/wap/v1/rate.staff.lists", data, RateListResultInfo.class,
				new Response.Listener<RateListResultInfo>() {
					@Override
					public void onResponse(
							RateListResultInfo response) {
						// 设置不在刷新，隐藏刷新的进度条
						mSwipeRefreshLayout.setRefreshing(false);

						if (!isRefresh) {
							mLoadMore = false;
							// A refresh since the request replaced the list: this page no longer
							// follows it.
							if (mDatas.size() != (page - 1) * 20) {
								return;
							}
						}

						// checkResponse decides whether the response counts as a success; only
						// then are rows added.
						if (O2OUtils.checkResponse(mFragmentActivity,response)) {
							if (!ArraysUtils.isEmpty(response.data)) {
								mDatas.addAll(response.data);
								mAdapter.notifyDataSetChanged();
							} else {
								// An empty page shows the no-more toast; after a refresh the
								// cleared list is redrawn so the empty view appears.
								ToastUtils.show(mFragmentActivity,
										R.string.common_not_more);
								if (isRefresh) {
									mAdapter.notifyDataSetChanged();
								}
							}
						}
						else {
							// After a refresh the list was cleared; the adapter is told again
							// when the response fails the check.
							if (isRefresh) {
								mAdapter.notifyDataSetChanged();
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 设置不在刷新，隐藏刷新的进度条
						mSwipeRefreshLayout.setRefreshing(false);
						// A failed refresh notifies again for the cleared list; a failed load-more
						// only reopens paging.
						if (isRefresh) {
							mAdapter.notifyDataSetChanged();
						}
						else {
							mLoadMore = false;
						}

					}
				});
	}

	/**
	 * Each pull reloads from page 1 and replaces all rows.
	 */
	@Override
	public void onRefresh() {
		//刷新最新数据
		loadData(true);
	}
}
