/*
 * Shows a swipe-to-refresh, paged list of orders that the server returns for status 3, drawing
 * each order's goods, staff, appointment time and prices into a row. initView builds the adapter
 * over mDatas, wires row clicks to a detail screen and scrolling to the end into page loads, then
 * makes the first load. loadData is the single fetch path: it either replaces the list with page 1
 * or appends the next page of 20. Reloads also come from two preference flags in onStart, a static
 * flag in onResume, activity results and the row buttons' callback. mLoadMore keeps page requests
 * from overlapping.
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

/**
 * 待评价页面
 */
public class OrderToEvaluateListFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {

	protected SubscribeParam mSubscribeParam;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private ListView mListView;
	private CommonAdapter<OrderInfo> mAdapter;
	/**
	 * Shared with the adapter and changed in place by loadData; rows change only after
	 * notifyDataSetChanged. Its size also gives the next page number.
	 */
	private List<OrderInfo> mDatas = new ArrayList<OrderInfo>();
	/**
	 * True while a next-page request is in flight; every page-load exit path in loadData sets it
	 * back to false.
	 */
	private boolean mLoadMore = false;

	@Override
	public void onStart() {
		super.onStart();
		// A reload happens only when both flags are true. Only the eva flag is reset afterwards,
		// so refresh_order_list keeps its value.
		boolean isOrderLoad = PreferenceUtils.getValue(mFragmentActivity,
				"refresh_order_list", false);
		boolean isOrderEva = PreferenceUtils.getValue(mFragmentActivity,
				"refresh_order_list_eva", false);
		if (isOrderLoad && isOrderEva) {
			// Skips a second request when a refresh is already running, but the flag below is
			// still cleared, so it triggers at most once.
			if (!mSwipeRefreshLayout.isRefreshing()) {
				loadData(true);
			}
			PreferenceUtils.setValue(mFragmentActivity,
					"refresh_order_list_eva", false);
		}
	}

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		// This layout supplies the swipe_container, list and empty views that initView looks up.
		return inflater.inflate(R.layout.common_refresh_empty, container, false);

	}

	public void setSubscribeParam(SubscribeParam param) {
		mSubscribeParam = param;
	}

	@Override
	protected void initView() {
		mSwipeRefreshLayout = (SwipeRefreshLayout) mViewFinder
				.find(R.id.swipe_container);
		RefreshLayoutUtils.initSwipeRefreshLayout(mFragmentActivity,
				mSwipeRefreshLayout, this, true);

		// Fills one row; priceType 0 shows wash_layout, and any other value shows clean_home
		// instead.
		mAdapter = new CommonAdapter<OrderInfo>(mFragmentActivity, mDatas,
				R.layout.item_order) {
			@Override
			public void convert(ViewHolder helper, OrderInfo item, int position) {
				if (item.goods != null && item.goods.name != null) {
					helper.setText(R.id.order_server_name, item.goods.name);
				} else {
					helper.setText(R.id.order_server_name, "");
				}
				helper.setText(R.id.order_status, item.orderStatusStr);
				if (item.goods != null) {
					if (item.goods.priceType == 0) {
						// 保洗
						helper.getView(R.id.wash_layout).setVisibility(
								View.VISIBLE);
						helper.getView(R.id.clean_home).setVisibility(View.GONE);
						// appointTime is in seconds; multiplying by 1000L gives milliseconds in
						// long arithmetic, so large values do not overflow int.
						SpannableStringBuilder returnTimeText = new SpannableStringBuilder(
								getString(
										R.string.return_time_text,
										DateUtil.UTC2GMT(
												"yyyy-MM-dd HH:mm",
												item.appointTime * 1000L)));
						// Greys everything from character 5 to the end, the same offset used by
						// the other label spans in this row.
						ForegroundColorSpan time = new ForegroundColorSpan(
								getResources().getColor(R.color.gray_text));
						returnTimeText.setSpan(time, 5, returnTimeText.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						helper.setText(R.id.order_return_time, returnTimeText);
						// 保洗周期
						SpannableStringBuilder returnDays = new SpannableStringBuilder(
								getString(R.string.return_time_days,
										item.goodsDuration / 3600 / 24));
						ForegroundColorSpan returnSpan = new ForegroundColorSpan(
								getResources().getColor(R.color.gray_text));
						// Greys only the middle of the text, leaving the first 2 and the last 3
						// characters in the default colour.
						returnDays.setSpan(returnSpan, 2,
								returnDays.length() - 3,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						helper.setText(R.id.order_return, returnDays);
						SpannableStringBuilder allPrices = new SpannableStringBuilder(
								getString(R.string.server_business_allprice,
										item.totalFee));
						ForegroundColorSpan allPriceSpan = new ForegroundColorSpan(
								getResources().getColor(R.color.red_price));
						allPrices.setSpan(allPriceSpan, 5, allPrices.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// This second span covers only the final character, on top of the red span
						// that runs from 5 to the end.
						ForegroundColorSpan allPriceSpan2 = new ForegroundColorSpan(
								getResources().getColor(R.color.gray_text));
						allPrices.setSpan(allPriceSpan2, allPrices.length() - 1,
								allPrices.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						helper.setText(R.id.order_business_allpice2, allPrices);
						// 服务件数
						if (item.goods != null && item.orderServiceExpand != null) {
							// Adds up the amount of every service entry, e.g. amounts 2 and 3 show
							// "(5件)"; an empty list shows "(0件)".
							int num = 0;
							for (int i = 0; i < item.orderServiceExpand.size(); i++) {
								num += item.orderServiceExpand.get(i).amount;
							}
							helper.setText(R.id.order_business_timelong, "("
									+ num + "件)");
						}

					} else {
						// 按次和按时
						helper.getView(R.id.wash_layout)
								.setVisibility(View.GONE);
						helper.getView(R.id.clean_home).setVisibility(
								View.VISIBLE);

						// Without a staff name the label is still shown, formatted with an empty
						// string.
						if (item.staff != null && item.staff.name != null) {
							SpannableStringBuilder businessName = new SpannableStringBuilder(
									getString(R.string.business_name,
											item.staff.name));
							ForegroundColorSpan businessNameSpan = new ForegroundColorSpan(
									getResources().getColor(R.color.gray_text));
							businessName.setSpan(businessNameSpan, 5,
									businessName.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							helper.setText(R.id.order_business_name,
									businessName);
						} else {
							helper.setText(
									R.id.order_business_name,
									getString(R.string.business_name,
											""));
						}
						if (item.goods != null && item.goods.price != null) {
							String prices;
							// priceType 2 is priced per hour; every other non-zero type is priced
							// per time.
							if (item.goods.priceType == 2) {
								prices = getString(
										R.string.server_business_prices,
										item.goods.price)
										+ "元/时";
							} else {
								prices = getString(
										R.string.server_business_prices,
										item.goods.price)
										+ "元/次";
							}
							SpannableStringBuilder priceText = new SpannableStringBuilder(
									prices);
							ForegroundColorSpan businessPiceSpan = new ForegroundColorSpan(
									getResources().getColor(R.color.gray_text));
							priceText.setSpan(businessPiceSpan, 5,
									priceText.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							helper.setText(R.id.order_business_pice, priceText);
						} else {
							helper.setText(R.id.order_business_pice,
									getString(R.string.server_business_price,
											""));
						}
						// 服务时长
						if (item.goods != null) {
							// The shown hours come from goodsDuration in seconds, cut to whole
							// hours, e.g. 5400 gives "(1小时)".
							if (item.goods.duration > 0) {
								helper.setText(
										R.id.order_business_timelong,
										"("
												+ item.goodsDuration
												/ 3600 + "小时)");
							}
						}
						if (item.goods != null) {
							SpannableStringBuilder subcribeTime = new SpannableStringBuilder(
									getString(
											R.string.report_servcie_date,
											DateUtil.UTC2GMT(
													"yyyy-MM-dd HH:mm",
													item.appointTime * 1000L)));
							ForegroundColorSpan subcribeSpan = new ForegroundColorSpan(
									getResources().getColor(R.color.gray_text));
							subcribeTime.setSpan(subcribeSpan, 5,
									subcribeTime.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							helper.setText(R.id.order_subcribe_time,
									subcribeTime);
						} else {
							helper.setText(
									R.id.order_subcribe_time,
									getString(R.string.report_servcie_date, ""));
						}
						SpannableStringBuilder allPrices = new SpannableStringBuilder(
								getString(R.string.server_business_allprice,
										item.totalFee));
						ForegroundColorSpan allPriceSpan = new ForegroundColorSpan(
								getResources().getColor(R.color.red_price));
						allPrices.setSpan(allPriceSpan, 5, allPrices.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ForegroundColorSpan allPriceSpan2 = new ForegroundColorSpan(
								getResources().getColor(R.color.gray_text));
						allPrices.setSpan(allPriceSpan2, allPrices.length() - 1,
								allPrices.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						helper.setText(R.id.order_business_allpice, allPrices);
					}

				}
				// O2OUtils sets up the two row buttons; when its callback delivers a non-null
				// result, the list shows the spinner and reloads from page 1.
				O2OUtils.setOrderListButtontoFragment(OrderToEvaluateListFragment.this, getFragmentManager(),
						(Button) helper.getView(R.id.order_btn_1),
						(Button) helper.getView(R.id.order_btn_2), item,
						new Callback() {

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
		mListView.setDividerHeight(getResources().getDimensionPixelOffset(
				R.dimen.margin));
		// The empty view is shown by ListView whenever mDatas is empty, including after a failed
		// refresh.
		mListView.setEmptyView(mViewFinder.find(android.R.id.empty));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent(mFragmentActivity,
						OrderDetailActivity.class);
				// Both the whole order, which must be Parcelable for the cast to succeed, and its
				// id are passed; request code 103 is matched in onActivityResult.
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
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// 加获取更多
				if (!mLoadMore && firstVisibleItem + visibleItemCount >= totalItemCount) {
					// A page is requested only when the list holds a non-zero multiple of 20,
					// since a short page means there is no more: 40 items load page 3, and 35
					// items load nothing.
					if (mDatas.size() >= 20
							&& (mDatas.size() % 20 == 0)
							&& !mSwipeRefreshLayout.isRefreshing()) {
						// Set before the call, so the offline branch, which returns at once,
						// can clear it again.
						mLoadMore = true;
						loadData(false);
					}
				}
			}
		});

		loadData(true);
	}

	private void loadData(final boolean isRefresh) {
		if (NetworkUtils.isNetworkAvaiable(mFragmentActivity)) {
			// Holds exactly the two request parameters.
			HashMap<String, String> data = new HashMap<>(2);
			// status=3 待评价
			data.put("status", String.valueOf(3));
			// A refresh asks for page 1; otherwise the next page follows from the row count, e.g.
			// 40 rows / 20 + 1 = page 3.
			data.put("page", String.valueOf(isRefresh ? 1 : (mDatas.size()
					/ 20 + 1)));
			ApiUtils.post(mFragmentActivity, "http://api.service.example/wap/v1/order.lists", data, OrderListResultInfo.class, new Response.Listener<OrderListResultInfo>() {
				@Override
				public void onResponse(OrderListResultInfo response) {
					mSwipeRefreshLayout.setRefreshing(false);
					// The list is cleared on refresh before the response is checked, so a rejected
					// refresh leaves the list empty.
					if (isRefresh) {
						mDatas.clear();
					} else {
						mLoadMore = false;
					}
					if (O2OUtils.checkResponse(mFragmentActivity, response)) {
						// Rows are appended only for non-empty data; an empty page shows a "no
						// more" toast, and the adapter is notified only on refresh, when the list
						// was just cleared.
						if (!ArraysUtils.isEmpty(response.data)) {
							mDatas.addAll(response.data);
							mAdapter.notifyDataSetChanged();
						} else {
							ToastUtils.show(mFragmentActivity,
									R.string.common_not_more);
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
					// On failure, a refresh empties the list, while a page load keeps the rows it
					// already has and only releases the paging guard.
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
			// No request is made offline, so the guard and spinner are reset here, and a network
			// error toast is shown.
			if (!isRefresh)
				mLoadMore = false;
			mSwipeRefreshLayout.setRefreshing(false);
			ToastUtils.show(mFragmentActivity, R.string.msg_error_network);
		}
	}

	@Override
	public void onRefresh() {
		// Called by the swipe gesture, which has already started the spinner.
		loadData(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 100 to 103 all lead to the same reload, and only when the returned result
		// code is 99.
		if (requestCode == 100
				&& resultCode == 99) {
			mSwipeRefreshLayout.setRefreshing(true);
			loadData(true);
		} else if (requestCode == 101
				&& resultCode == 99) {
			mSwipeRefreshLayout.setRefreshing(true);
			loadData(true);
		} else if (requestCode == 102
				&& resultCode == 99) {
			mSwipeRefreshLayout.setRefreshing(true);
			loadData(true);
		} else if (103 == requestCode
				&& resultCode == 99) {
			mSwipeRefreshLayout.setRefreshing(true);
			loadData(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(Constants.isOrderToEvaluate){
			// The static flag is reset before loading, so each setting of it causes one reload.
			Constants.isOrderToEvaluate=false;
			loadData(true);
		}
	}
}
