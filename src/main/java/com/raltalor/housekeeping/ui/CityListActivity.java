/*
 * Lists cities from the local database for the user to pick one, with a checkmark on the current
 * choice. A list header shows the device's city, found by a single Tencent location request.
 * Picking a row, or tapping the located city, saves that City through PreferenceUtils and returns
 * it as the "city" extra with RESULT_OK. Location updates are removed on the first callback and
 * again in onDestroy.
 */
package com.raltalor.housekeeping.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.db.O2ODBUtils;
import com.raltalor.housekeeping.model.City;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.io.Serializable;

/**
 * 城市列表
 */
public class CityListActivity extends BaseActivity implements BaseActivity.TitleListener, TencentLocationListener {

	private CommonAdapter<City> mAdapter;
	private TextView mLocationTV;
	/**
	 * The city saved earlier through PreferenceUtils; it decides which row gets the checkmark.
	 */
	private City defaultCity;
	private TencentLocationManager mLocationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list);
		setTitleListener(this);

		// 获取腾讯地图定位的实例、初始化腾讯地图
		TencentLocationRequest request = TencentLocationRequest.create();
		// An admin-area level request returns the city name, which is what the header shows.
		request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
		mLocationManager = TencentLocationManager.getInstance(getApplicationContext());

		// 位置监听
		int error = mLocationManager.requestLocationUpdates(request, this);
		// Codes 1 and 2 show a toast and cancel the request; any other value leaves the request
		// running.
		switch (error) {
		case 1: // 设备缺少使用腾讯定位服务需要的基本条件
			ToastUtils.show(getApplicationContext(), R.string.msg_error_location_device_not_support);
			mLocationManager.removeUpdates(this);
			break;
		case 2:
			ToastUtils.show(getApplicationContext(), R.string.msg_error_location);
			mLocationManager.removeUpdates(this);
			break;
		}

		// 城市列表
		ListView lv = (ListView) findViewById(android.R.id.list);
		View header = getLayoutInflater().inflate(R.layout.item_city_header, null);
		mLocationTV = (TextView) header.findViewById(R.id.location_tv);
		// The header is not selectable but takes list position 0. This is why the click handler
		// skips position 0 and reads the adapter at position - 1.
		lv.addHeaderView(header, null, false);
		lv.setEmptyView(findViewById(android.R.id.empty));

		defaultCity = PreferenceUtils.getObject(this, City.class);
		mAdapter = new CommonAdapter<City>(this, O2ODBUtils.getCitys(getApplicationContext()), R.layout.item_city) {
			@Override
			public void convert(ViewHolder helper, City item, int position) {
				TextView tv = (TextView) helper.getView(R.id.city_tv);
				tv.setText(item.name);
				// With no saved city, or one with id 0, the database's isDefault flag picks the
				// checked row; otherwise the row whose id equals the saved id is checked.
				if(defaultCity==null || defaultCity.id==0){
					if (item.isDefault) {
						tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_city_checked, 0);
					} else {
						tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
				} else{
					if (defaultCity.id == item.id) {
						tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_city_checked, 0);
					} else {
						tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
				}
			}
		};
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position > 0) {
					City city = mAdapter.getItem(position - 1);
					PreferenceUtils.setObject(CityListActivity.this, city);
					Intent intent = new Intent();
					intent.putExtra("city", city);
					setResult(Activity.RESULT_OK, intent);
					finishActivity();
				}
			}
		});
	}

	@Override
	public void setTitle(TextView title, ImageButton left, Button right) {
		left.setImageResource(R.drawable.ic_close);
		title.setText(R.string.select_city);
	}

	@Override
	public void onLocationChanged(final TencentLocation location, int error, String reason) {
		// Updates are removed on the first callback, success or failure, so only one fix is ever
		// used.
		mLocationManager.removeUpdates(this);
		if (error == TencentLocation.ERROR_OK) {
			mLocationTV.setText(location.getCity());
			mLocationTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Compares by exact name with location.getCity(); if no city name matches, the
					// tap does nothing.
					for (int i=0;i<mAdapter.getCount();i++) {
						if(mAdapter.getItem(i).getName().equals(location.getCity())){
							Intent intent = new Intent();
							PreferenceUtils.setObject(CityListActivity.this, mAdapter.getItem(i));
							intent.putExtra("city", (Serializable) mAdapter.getItem(i));
							setResult(Activity.RESULT_OK, intent);
							finishActivity();
						}
					}
				}
			});
		}

	}
	
	@Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

	@Override
	protected void onDestroy() {
		// Removes updates again in case the screen closes before any location callback arrived.
		mLocationManager.removeUpdates(this);
		super.onDestroy();
	}

}
