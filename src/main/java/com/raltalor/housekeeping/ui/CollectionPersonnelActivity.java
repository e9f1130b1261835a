/*
 * Lists service staff for one goods item, fetched page by page from the staff list API and sorted
 * by whichever tab the user picks, and passes a chosen staff member back to the caller. onCreate
 * reads the goods, time and address extras, builds the list, then loads page 1; scrolling to the
 * end of a full page loads the next. The mLoadMore flag, set in checkLoadState and cleared by
 * either response listener, allows one request at a time. Tapping a row opens
 * EvaluationListActivity, and an OK result from it is forwarded upward with its name and sellerId.
 */
package com.raltalor.housekeeping.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.adapter.PersonSelectionAdapter;
import com.raltalor.housekeeping.model.PointInfo;
import com.raltalor.housekeeping.model.SellerStaffInfo;
import com.raltalor.housekeeping.model.result.SellerStaffListResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectionPersonnelActivity extends BaseActivity implements BaseActivity.TitleListener {

	private LinearLayout selection_distance_layout, selection_popularity_layout, bt_layout;
	private TextView selection_distance, selection_popularity, clean_servers_give_bt;
	private ImageView iv_sort1, iv_sort2;
	private ListView person_listview;
	private PersonSelectionAdapter adapter;
	private List<SellerStaffInfo> listinfos = new ArrayList<SellerStaffInfo>();
	private String goodsId, appointTime, appointMapPoint;
	/**
	 * The page to request next. checkLoadState resets it to 1 on refresh and advances it by one
	 * for each further page; a further page that fails steps it back, so it is asked again.
	 */
	private int mPage = 1;
	/**
	 * True while a request is in flight; checkLoadState refuses new loads while it is set, so the
	 * scroll listener, which fires repeatedly near the end of the list, cannot start duplicate
	 * page requests.
	 */
	protected boolean mLoadMore = false;
	/**
	 * Sort code sent as the order parameter: the distance tab sets 1 and the popularity tab sets
	 * 3.
	 */
	private int order = 1;
	private LinearLayout selection_evaluation_layout;
	
	@Override
	public void setTitle(TextView title, ImageButton left, Button right) {
		// The right button only closes the screen without setting a result, so the caller receives
		// the default cancelled result.
		right.setText(R.string.designated_personnel);
		title.setText(R.string.my_collection);
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_selection_layout);
		setTitleListener(this);
		// Extras are read before loadData because getRequestParams sends them; a null time or
		// address is left out of the request.
		goodsId = getIntent().getStringExtra("goodsId");
		appointTime = getIntent().getStringExtra("appointTime");
		appointMapPoint = getIntent().getStringExtra("address");
		initView();
		// initView must run first, since the response handler writes into adapter and bt_layout.
		loadData(true);
	}

	private void initView() {
		selection_distance_layout = (LinearLayout) findViewById(R.id.selection_distance_layout);
		selection_popularity_layout = (LinearLayout) findViewById(R.id.selection_popularity_layout);
		selection_distance = (TextView) findViewById(R.id.selection_distance);
		bt_layout = (LinearLayout) findViewById(R.id.bt_layout);
		clean_servers_give_bt = (TextView) findViewById(R.id.clean_servers_give_bt);
		selection_popularity = (TextView) findViewById(R.id.selection_popularity);
		iv_sort1 = (ImageView) findViewById(R.id.iv_sort1);
		iv_sort2 = (ImageView) findViewById(R.id.iv_sort2);

		person_listview = (ListView) findViewById(R.id.personnel_list);
		person_listview.setEmptyView(findViewById(android.R.id.empty));
		// The adapter starts on listinfos, but a refresh may replace that list object, so loadData
		// hands the adapter the current list again on every successful response.
		adapter = new PersonSelectionAdapter(this, listinfos);
		person_listview.setAdapter(adapter);

		selection_distance_layout.setOnClickListener(new PersonListener());
		selection_popularity_layout.setOnClickListener(new PersonListener());

		person_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent dInten = new Intent(CollectionPersonnelActivity.this, EvaluationListActivity.class);
				dInten.putExtra("goodsId", goodsId);
				dInten.putExtra("staffId", String.valueOf(listinfos.get(position).id));
				// Request code 93 is matched in onActivityResult, which forwards the chosen staff
				// member and closes this screen as well.
				startActivityForResult(dInten, 93);
			}
		});

		// Load the next page when the end of the list is reached and the last page was full (20 items)
		person_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// mLoadMore keeps this from firing again until the current request ends. With 40
				// rows the count is a multiple of 20, so page 3 is requested; with 35 rows the
				// last page was short, so nothing more loads.
				if (!mLoadMore && (firstVisibleItem + visibleItemCount >= totalItemCount) && adapter.getCount() >= 20 && adapter.getCount() % 20 == 0) {
					loadData(false);
				}
			}
		});
		clean_servers_give_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button row is shown only when the list is non-empty; this path returns OK
				// with no data, unlike the row path, which returns a name and sellerId.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Returns true only when no request is running and the network is up, and then marks a request
	 * as running and sets mPage for it. Offline gives a toast and false; a busy state gives false
	 * silently, so a sort-tab tap during a load is refused here and picked up later in onResponse.
	 */
	protected boolean checkLoadState(boolean isRefresh) {
		boolean canLoad = false;
		if (!mLoadMore) {
			if (!NetworkUtils.isNetworkAvaiable(this)) {
				ToastUtils.show(this, R.string.msg_error);
			} else {
				mLoadMore = true;
				if (isRefresh) {
					mPage = 1;
				} else {
					mPage++;
				}
				canLoad = true;
			}
		}
		return canLoad;
	}

	class PersonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.selection_distance_layout:
				iv_sort1.setVisibility(View.VISIBLE);
				iv_sort2.setVisibility(View.GONE);
				selection_distance.setTextColor(getResources().getColor(R.color.pink));
				selection_popularity.setTextColor(getResources().getColor(R.color.gray_text));
				order = 1;
				// If a load is already running, this refresh is refused, and the order mismatch
				// found in onResponse reloads with the new sort instead.
				loadData(true);
				break;
			case R.id.selection_popularity_layout:
				iv_sort1.setVisibility(View.GONE);
				iv_sort2.setVisibility(View.VISIBLE);
				selection_distance.setTextColor(getResources().getColor(R.color.gray_text));
				selection_popularity.setTextColor(getResources().getColor(R.color.pink));
				order = 3;
				loadData(true);
				break;
			}
		}
	}

	/**
	 * Must be called after checkLoadState, since it reads mPage and order as they stand. An
	 * address passed by the caller is sent as appointMapPoint; without one, the stored PointInfo's
	 * text is sent as mapPoint unless it is empty.
	 */
	private HashMap<String, String> getRequestParams() {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("goodsId", goodsId);
		data.put("order", String.valueOf(order));
		data.put("page", String.valueOf(mPage));
		if (appointTime != null)
			data.put("appointTime", appointTime);
		if (appointMapPoint != null) {
			data.put("appointMapPoint", appointMapPoint);
		} else {
			if (!TextUtils.isEmpty(PreferenceUtils.getObject(this, PointInfo.class).toString())) {
				data.put("mapPoint", PreferenceUtils.getObject(this, PointInfo.class).toString());
			}
		}
		return data;
	}

	protected void loadData(final boolean isRefresh) {
		if (checkLoadState(isRefresh)) {
			// Remembered so the response can tell whether the sort changed while the request was
			// out.
			final int sentOrder = order;
			ApiUtils.post(this, "http://api.service.example/wap/v1/staff.lists", getRequestParams(), SellerStaffListResult.class, new Response.Listener<SellerStaffListResult>() {

				@SuppressLint("NewApi")
				@Override
				public void onResponse(SellerStaffListResult response) {
					// Cleared before the order check so the nested loadData below passes
					// checkLoadState.
					mLoadMore = false;
					// A sort tab tapped while this was in flight reloads with its sort now.
					if (sentOrder != order) {
						loadData(true);
						return;
					}
					if (O2OUtils.checkResponse(CollectionPersonnelActivity.this, response)) {
						if (isRefresh) {
							// On refresh the old rows are dropped; the list is then replaced by
							// the response list, or stays empty when data is null.
							listinfos.clear();
							if (response.data != null) {
								listinfos = response.data;
							}

						} else if (response.data != null) {
							listinfos.addAll(response.data);
						}
						if (listinfos.size() > 0) {
							bt_layout.setVisibility(View.VISIBLE);
						} else {
							bt_layout.setVisibility(View.GONE);
						}
						// Needed because listinfos may now be a different object from the one the
						// adapter was first given.
						adapter.setListData(listinfos);
						adapter.notifyDataSetChanged();

					} else {
						// Reached whenever checkResponse returns false, and the toast shown is the
						// no-more-data message.
						if (!isRefresh) {
							mPage--;
						}
						ToastUtils.show(CollectionPersonnelActivity.this, R.string.common_not_more);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Clearing the flag lets the next scroll or tab tap try again.
					mLoadMore = false;
					if (!isRefresh) {
						mPage--;
					}
					ToastUtils.show(CollectionPersonnelActivity.this, R.string.msg_error);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result carrying data is forwarded; a cancel from the evaluation screen leaves
		// this list open.
		if (93 == requestCode) {
			if (resultCode == RESULT_OK && data != null) {
				Intent InfoIntent = new Intent();
				InfoIntent.putExtra("name", data.getStringExtra("name"));
				InfoIntent.putExtra("sellerId", data.getStringExtra("sellerId"));
				setResult(RESULT_OK, InfoIntent);
				finish();
			}
		}
	}
}
