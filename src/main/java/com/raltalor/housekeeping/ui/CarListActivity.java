/*
 * Shows the user's cars in a pull-to-refresh list fetched from the vehicle list endpoint, and lets
 * the user pick one, edit it, add one, make one the default or delete it. mData is the one list
 * behind the adapter, and each change to it (reload, long-press menu, results from CarAddActivity)
 * is followed by notifyDataSetChanged. The car at index 0 is treated as the default: reloads,
 * default changes and edits store that entry through O2OService.saveDefaultCar. When the
 * "isSelect" extra is true, a tap hands the car back to the caller instead of opening the editor.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.Car;
import com.raltalor.housekeeping.model.result.BaseResult;
import com.raltalor.housekeeping.model.result.CarListResult;
import com.raltalor.housekeeping.service.O2OService;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.raltalor.housekeeping.util.RefreshLayoutUtils;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.volley.RequestManager;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarListActivity extends BaseActivity
		                  implements BaseActivity.TitleListener, SwipeRefreshLayout.OnRefreshListener {

	public static final int CarList = 99;

	private ListView mListView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private CommonAdapter<Car> mAdapter;
	/**
	 * Backing list handed to CommonAdapter; it is changed in place and never reassigned, so the
	 * adapter sees every change once notified.
	 */
	private List<Car> mData = new ArrayList<Car>();
	/**
	 * Read once from the "isSelect" extra (false when absent); decides whether a tap returns the
	 * car or opens CarAddActivity for editing.
	 */
	private boolean mIsSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_refresh_empty);
		setTitleListener(this);
		mIsSelect = getIntent().getBooleanExtra("isSelect", false);
		mViewFinder.find(R.id.root).setBackgroundColor(
				getResources().getColor(R.color.white));
		mSwipeRefreshLayout = (SwipeRefreshLayout) mViewFinder
				.find(R.id.swipe_container);
		RefreshLayoutUtils.initSwipeRefreshLayout(this, mSwipeRefreshLayout,
				this, true, R.color.colorPrimary);
		mListView = (ListView) mViewFinder.find(android.R.id.list);
		mListView.setEmptyView(mViewFinder.find(android.R.id.empty));
		mAdapter = new CommonAdapter<Car>(this, mData, R.layout.item_car) {
			@Override
			public void convert(ViewHolder helper, Car item, int position) {
				helper.setImageUrl(R.id.car_list_img, item.image,
						RequestManager.getImageLoader(),
						R.drawable.ic_default);
				// Row title is colour, brand name and plate joined by " - ", with an empty brand
				// part when brand is null and the default label appended only when status is 1.
				helper.setText(R.id.car_list_name,
						item.carColor
								+ " - " + (item.brand != null ? item.brand.name : "") 
								+ " - " + item.plateNumber
								+ (item.status == 1 ? CarListActivity.this.getString(R.string.car_default) : ""));
				helper.setText(R.id.car_list_nickname,
						CarListActivity.this.getString(R.string.nickname_args, item.appellation));
			}
		};
		mListView.setAdapter(mAdapter);
		loadData();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				// The same extra serves both paths: in select mode it goes back to the caller,
				// otherwise it goes into CarAddActivity together with "position", which returns in
				// onActivityResult so the edited car replaces the same index.
				data.putExtra("data",
						(Parcelable) parent.getItemAtPosition(position));
				if (mIsSelect) {
					setResult(RESULT_OK, data);
					finishActivity();
				} else {
					data.setClass(CarListActivity.this, CarAddActivity.class);
					data.putExtra("position", position);
					startActivityForResult(data, CarAddActivity.REQUEST_UPDATE);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				PopupMenu popupMenu = new PopupMenu(CarListActivity.this, view);
				popupMenu.getMenuInflater().inflate(R.menu.def_del_menu,
						popupMenu.getMenu());
				popupMenu
						.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								if (NetworkUtils
										.isNetworkAvaiable(CarListActivity.this)) {
									// The request is sent first, but the list below is changed at
									// once without waiting for the reply; the error listener in
									// setCar only shows a toast.
									setCar(item.getItemId(), mData.get(position));
									switch (item.getItemId()) {
									case R.id.action_default:
										// Clears the flag on the current head, then moves the
										// chosen car to the head with status 1. Example: choosing
										// index 2 in [A(1), B, C] gives A.status 0, C.status 1 and
										// the list [C, A, B]. Choosing index 0 ends with the list
										// unchanged.
										mData.get(0).status = 0;
										Car car = mData.get(position);
										car.status = 1;
										mData.remove(position);
										mData.add(0, car);
										break;
									case R.id.action_del:
										mData.remove(position);
										break;
									}
									mAdapter.notifyDataSetChanged();
								} else {
									ToastUtils.show(CarListActivity.this,
											R.string.msg_error_network);
								}
								return true;
							}
						});
				popupMenu.show();
				return true;
			}
		});
	}

	/**
	 * Builds the request from the menu id: the default action posts the car id to vehicle.set,
	 * while deletion switches the URL to vehicle.delete and sends the id inside a one-element
	 * array.
	 */
	private void setCar(final int id, final Car car) {
		HashMap<String, Object> param = new HashMap<String, Object>(1);
		String url = "http://api.carservice.example/wap/v1/vehicle.set";
		switch (id) {
		case R.id.action_default:
			param.put("id", car.id);
			break;
		case R.id.action_del:
			url = "http://api.carservice.example/wap/v1/vehicle.delete";
			param.put("id", new int[]{car.id});
			break;
		}
		ApiUtils.post(this, url, param, BaseResult.class,
				new Response.Listener<BaseResult>() {
					@Override
					public void onResponse(BaseResult response) {
						// Success on the default action stores the car locally; success on
						// deleting a non-default car needs nothing more because its row was
						// already removed.
						if (O2OUtils.checkResponse(CarListActivity.this, response)) {
							if (id == R.id.action_default) {
								O2OService.saveDefaultCar(getApplicationContext(), car);
							} else if (car.status == 1) {
								// the default car is gone: the server's new default comes with the list
								loadData();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Picks the error message by the same menu id that chose the request.
						switch (id) {
						case R.id.action_default:
							ToastUtils.show(CarListActivity.this, R.string.msg_error_default);
							break;
						case R.id.action_del:
							ToastUtils.show(CarListActivity.this, R.string.msg_error_del);
							break;
						}
					}
				});
	}

	/**
	 * Offline, only the spinner is stopped and a toast shown, leaving the list as it was.
	 */
	private void loadData() {
		if (NetworkUtils.isNetworkAvaiable(this)) {
			mSwipeRefreshLayout.setRefreshing(true);
			ApiUtils.post(this, "http://api.carservice.example/wap/v1/vehicle.lists", null,
					CarListResult.class, 
					new Response.Listener<CarListResult>() {
						@Override
						public void onResponse(CarListResult response) {
							mSwipeRefreshLayout.setRefreshing(false);
							if (O2OUtils.checkResponse(CarListActivity.this, response)) {
								mData.clear();
								if (!ArraysUtils.isEmpty(response.data)) {
									mData.addAll(response.data);
									// The first car returned is stored as the default; an empty
									// list clears the stored default with null.
									O2OService.saveDefaultCar(getApplicationContext(), response.data.get(0));
								} else {
									O2OService.saveDefaultCar(getApplicationContext(), null);
								}
							}
							// Runs even when checkResponse rejects the reply, in which case mData
							// is left unchanged.
							mAdapter.notifyDataSetChanged();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mSwipeRefreshLayout.setRefreshing(false);
							// A failed request empties the list so the empty view appears.
							mData.clear();
							mAdapter.notifyDataSetChanged();
						}
					});
		} else {
			mSwipeRefreshLayout.setRefreshing(false);
			ToastUtils.show(this, R.string.msg_error_network);
		}
	}

	@Override
	public void setTitle(TextView title, ImageButton left, Button right) {
		title.setText(R.string.label_car_list);
		right.setText(R.string.label_car_add);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding sends no "data" extra; the new car comes back under "data" with
				// REQUEST_ADD.
				startActivityForResult(new Intent(CarListActivity.this,
						CarAddActivity.class), CarAddActivity.REQUEST_ADD);
			}
		});
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Car car = data.getParcelableExtra("data");
			if (car != null) {
				switch (requestCode) {
				// a newly added car
				case CarAddActivity.REQUEST_ADD:
					// A new car is appended at the end and the stored default is not touched.
					mData.add(mData.size(), car);
					mAdapter.notifyDataSetChanged();
					break;
				// an edited car at the given position
				case CarAddActivity.REQUEST_UPDATE:
					// Falls back to index 0 when "position" is missing; after the replacement,
					// index 0 is stored again so an edit to the default car reaches storage.
					int position = data.getIntExtra("position", 0);
					mData.remove(position);
					mData.add(position, car);
					mAdapter.notifyDataSetChanged();
					O2OService.saveDefaultCar(getApplicationContext(), mData.get(0));
					break;
				}
			}
		}
	}

}
