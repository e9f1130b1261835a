/*
 * Shows the staff who can be chosen for one goods item, sorted by distance or by popularity, and
 * loads them from a POST endpoint in pages of 20 as the list scrolls. onCreate reads the goods,
 * time and address extras, builds the views, then makes the first load. mPage, mLoadMore, status
 * and listinfos are shared by the sort tabs, the scroll listener and the two response callbacks.
 * Each request goes through checkLoadState, so at most one is pending at a time. A result from the
 * collection screen or a staff's evaluation screen is passed back to this screen's caller, which
 * closes this screen.
 */
package com.raltalor.housekeeping.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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

/**
 * The base class calls setTitle on this listener once it is registered in onCreate, which fills in
 * the title bar.
 */
public class DesignatedPersonnelActivity extends BaseActivity implements
		BaseActivity.TitleListener {

	private LinearLayout selection_distance_layout;
	private LinearLayout selection_popularity_layout;
	private LinearLayout bt_layout;

	private TextView selection_distance;
	private TextView selection_popularity;
	private TextView clean_servers_give_bt;
	private ImageView iv_sort1;
	private ImageView iv_sort2;
	private ListView person_listview;
	private PersonSelectionAdapter adapter;
	/**
	 * Handed to the adapter at creation, but a refresh can replace it with the list from the
	 * response. The adapter is then given the new list again, so the click handler and the adapter
	 * keep indexing the same items.
	 */
	private List<SellerStaffInfo> listinfos = new ArrayList<SellerStaffInfo>();
	private View mEmptyView;
	private String goodsId;
	
	private int mPage = 1;
	/**
	 * Set true by checkLoadState and cleared by both callbacks. While true, further loads, scroll
	 * paging included, are refused.
	 */
	protected boolean mLoadMore = false;

	private String appointTime;
	private String appointMapPoint;	
	/**
	 * Sort sent as "status". It changes only through the two sort tabs; the response check
	 * compares against it.
	 */
	private int status = 0;

	@Override
	public void setTitle(TextView title, ImageButton left, Button right) {
		title.setText(R.string.designated_personnel);
		right.setText(R.string.my_collection);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DesignatedPersonnelActivity.this, CollectionPersonnelActivity.class);
				intent.putExtra("goodsId", goodsId);
				intent.putExtra("appointTime", appointTime);
				intent.putExtra("address", appointMapPoint);
				// Uses the same request code as the staff rows, so onActivityResult handles a
				// result from either screen the same way.
				startActivityForResult(intent,0x5d);
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_selection_layout);
		setTitleListener(this);

		// Read before initView and loadData because getRequestParams sends these values with the first
		// request.
		goodsId = getIntent().getStringExtra("goodsId");
		appointTime = getIntent().getStringExtra("appointTime");
		appointMapPoint = getIntent().getStringExtra("address");
		initView();
		
		loadData(true);
		
	}
	private void initView() {
		selection_distance_layout = (LinearLayout) findViewById(R.id.selection_distance_layout);
		selection_popularity_layout = (LinearLayout) findViewById(R.id.selection_popularity_layout);
		bt_layout = (LinearLayout) findViewById(R.id.bt_layout);
		
		selection_distance = (TextView) findViewById(R.id.selection_distance);
		selection_popularity = (TextView) findViewById(R.id.selection_popularity);
		clean_servers_give_bt = (TextView) findViewById(R.id.clean_servers_give_bt);
		iv_sort1 = (ImageView) findViewById(R.id.iv_sort1);
		iv_sort2 = (ImageView) findViewById(R.id.iv_sort2);

		person_listview = (ListView) findViewById(R.id.personnel_list);
		person_listview.setEmptyView(findViewById(android.R.id.empty));

		adapter = new PersonSelectionAdapter(this, listinfos);
		mEmptyView = findViewById(android.R.id.empty);
		person_listview.setEmptyView(mEmptyView);

		person_listview.setAdapter(adapter);
		person_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(DesignatedPersonnelActivity.this, EvaluationListActivity.class);
				intent.putExtra("goodsId", goodsId);
				// The position maps straight into listinfos because the adapter shows that same
				// list in order.
				intent.putExtra("staffId", String.valueOf(listinfos.get(position).id));
				startActivityForResult(intent, 0x5d);
			}

		});

		selection_distance_layout.setOnClickListener(new PersonListener());
		selection_popularity_layout.setOnClickListener(new PersonListener());
		person_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Stops the scroll events that keep arriving during a pending request from
				// starting more pages.
				if (mLoadMore) {
					return;
				}

				// load the next page once the bottom is reached and every loaded page was full (20 items)
				if ((firstVisibleItem + visibleItemCount) >= totalItemCount
						&& adapter.getCount() >= 20
						&& adapter.getCount() % 20 == 0) {
					loadData(false);
				}
			}
		});
		// Confirms with RESULT_OK and no data, unlike onActivityResult, which passes on a name and
		// sellerId when a child screen returns them.
		clean_servers_give_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Acts as the single in-flight guard: returns true only when no request is pending and the
	 * network is up, and then sets mLoadMore and moves the page before the request is built.
	 * Example: with 40 items loaded, the next call asks for page 3. A further page that fails
	 * steps the page back, so it is asked again.
	 */
	protected boolean checkLoadState(boolean refresh) {
		boolean result = false;
		if (!mLoadMore) {
			if (!NetworkUtils.isNetworkAvaiable(this)) {
				ToastUtils.show(this, R.string.msg_error);
			} else {
				mLoadMore = true;
				if (refresh) {
					mPage = 1;
				} else {
					mPage++;
				}
				result = true;
			}
		}
		return result;
	}

	 /**
	  * Built at send time, so it carries the mPage and status values that checkLoadState and the
	  * sort tabs have just set.
	  */
	 private HashMap<String, String> getRequestParams() {
			HashMap<String, String> params = new HashMap<String, String>();
		  //status 排序(0距离1人气)
			params.put("goodsId", goodsId);
			params.put("status", String.valueOf(status));
			params.put("page", String.valueOf(mPage));
			params.put("isCollect", "0");
			if (appointTime != null) {
				params.put("appointTime", appointTime);
			}
			// A point passed in by the caller wins. Only without it is the stored PointInfo sent,
			// under the other key "mapPoint".
			if (appointMapPoint != null) {
				params.put("appointMapPoint", appointMapPoint);
			} else if (!TextUtils.isEmpty(PreferenceUtils.getObject(this,PointInfo.class).toString())) {
				params.put("mapPoint", PreferenceUtils.getObject(this,PointInfo.class).toString());
			}

			return params;
		}

		protected void loadData(final boolean refresh) {
			if (!checkLoadState(refresh)) {
				return;
			}
			// Saved so the callback can tell whether a sort tab changed status while this request
			// was pending.
			final int sentStatus = status;
			
			ApiUtils.post(this, "http://api.service.example/wap/v1/staff.lists",
					getRequestParams(),
					SellerStaffListResult.class,
					new Response.Listener<SellerStaffListResult>() {
						@SuppressLint("NewApi")
						@Override
						public void onResponse(SellerStaffListResult result) {
							// Cleared before anything else so the reload below, or a later scroll,
							// can pass checkLoadState.
							mLoadMore = false;
							// A sort tab tapped while this was in flight reloads with its sort now.
							if (sentStatus != status) {
								loadData(true);
								return;
							}
							if (O2OUtils.checkResponse(
									DesignatedPersonnelActivity.this, result)) {
								// A refresh drops the old rows even when data is null, so an empty
								// answer shows the empty view. A further page only adds rows.
								if (refresh) {
									listinfos.clear();
									if (result.data != null) {
										listinfos = result.data;
									}
								} else if (result.data != null) {
									listinfos.addAll(result.data);
								}

								// The confirm bar is shown only when at least one staff row is
								// loaded.
								if (listinfos.size() > 0) {
									bt_layout.setVisibility(View.VISIBLE);
								} else {
									bt_layout.setVisibility(View.GONE);
								}
								// The list is given to the adapter again because a refresh may
								// have swapped listinfos for a new object.
								adapter.setListData(listinfos);
								adapter.notifyDataSetChanged();
							} else {
								// A rejected further page steps back the same way a network error
								// does. For example, a refused page 3 leaves mPage at 2, so the
								// next scroll asks for 3 again.
								if (!refresh) {
									mPage--;
								}
								ToastUtils.show(DesignatedPersonnelActivity.this, R.string.common_not_more);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A failed refresh leaves mPage at 1 and keeps the rows already shown.
							mLoadMore = false;
							if (!refresh) {
								mPage--;
							}
							ToastUtils.show(DesignatedPersonnelActivity.this, R.string.msg_error);

						}
					});
			
		}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a back press, leaves this screen open.
		if (0x5d == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// Only name and sellerId are copied from the child's data into the result for
					// this screen's caller.
					Intent intent = new Intent();
					intent.putExtra("name", data.getStringExtra("name"));
					intent.putExtra("sellerId", data.getStringExtra("sellerId"));
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		}
	}

	/**
	 * Both sort tabs share this one listener, and the view id picks the branch. Each branch swaps
	 * which arrow is shown and which label is pink.
	 */
	class PersonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.selection_distance_layout:
				iv_sort1.setVisibility(View.VISIBLE);
				iv_sort2.setVisibility(View.GONE);
				selection_distance.setTextColor(getResources().getColor(
						R.color.pink));
				selection_popularity.setTextColor(getResources().getColor(
						R.color.gray_text));

				// The sort mode is stored before reloading so getRequestParams sends it. loadData(true)
				// restarts at page 1; while another request is still pending, that one's answer
				// reloads instead.
				status = 0;
				loadData(true);
				break;
				
			case R.id.selection_popularity_layout:
				iv_sort1.setVisibility(View.GONE);
				iv_sort2.setVisibility(View.VISIBLE);
				selection_distance.setTextColor(getResources().getColor(
						R.color.gray_text));
				selection_popularity.setTextColor(getResources().getColor(
						R.color.pink));
				// Set before loadData for the same reason as the distance branch, so popularity
				// sorting starts again at page 1.
				status = 1;
				loadData(true);
				break;
			}
		}
	}
}
