/*
 * Shows the user's saved addresses, loaded from a server, and returns the one tapped to the
 * caller. A long-press menu sets an address as default or deletes it, and each change is also sent
 * to the server by id. A single location request starts in onCreate, and onLocationChanged turns
 * the first successful fix into mLocationAddress. That fix is the starting point for the add
 * screen, so adding does nothing until it exists. mDatas backs the adapter, and every change to it
 * is followed by notifyDataSetChanged so the rows match the list.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.PointInfo;
import com.raltalor.housekeeping.model.SellerStaffInfo;
import com.raltalor.housekeeping.model.UserAddress;
import com.raltalor.housekeeping.model.result.UserAddressResult;
import com.raltalor.housekeeping.service.O2OService;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends BaseActivity implements BaseActivity.TitleListener,
		TencentLocationListener {
	private static final int REQUEST_ADD = 12;
	/**
	 * Shared with the adapter and changed in place, so the adapter always indexes the same rows as
	 * this list.
	 */
	private List<UserAddress> mDatas = new ArrayList<UserAddress>();
	private ListView mListView;
	private CommonAdapter<UserAddress> mAdapter;
	private TextView mLocationTV;
	private TencentLocationManager mLocationManager;
	/**
	 * Stays null until a location fix succeeds, and while it is null both add entry points ignore
	 * clicks.
	 */
	private UserAddress mLocationAddress;
	private SellerStaffInfo mSellerStaffInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		setTitleListener(this);
		// Optional extra, passed on to the add screen only when it is present.
		mSellerStaffInfo = (SellerStaffInfo) getIntent().getSerializableExtra("staff");
		mLocationTV = (TextView)mViewFinder.find(R.id.address_location);
		TencentLocationRequest request = TencentLocationRequest.create();
		request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_NAME);
		mLocationManager = TencentLocationManager.getInstance(getApplicationContext());
		int error = mLocationManager.requestLocationUpdates(request, this);
		// Return codes 1 and 2 stop the updates and show a message in the location text; any other
		// code leaves the request running until onLocationChanged removes it.
		switch (error) {
		case 1:
			mLocationManager.removeUpdates(this);
			mLocationTV.setText(R.string.msg_error_location_device_not_support);
			break;

		case 2:
			mLocationManager.removeUpdates(this);
			mLocationTV.setText(R.string.msg_error_location);
			break;
		default:
			break;
		}
		mListView = (ListView) findViewById(android.R.id.list);
		mLocationTV.setOnClickListener(addressAddOnClickListener);
		mAdapter = new CommonAdapter<UserAddress>(this, mDatas, R.layout.item_address) {
			@Override
			public void convert(ViewHolder helper, UserAddress item, int position) {
				helper.setText(R.id.address_list_text, item.address);
				// The default marker is shown only for the row whose isDefault is set.
				helper.getView(R.id.address_list_default).setVisibility(item.isDefault ?View.VISIBLE:View.GONE);
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a row hands that address back under the "data" extra with RESULT_OK and
				// closes the screen.
				UserAddress address = mDatas.get(position);
				Intent intent = new Intent();
				intent.putExtra("data", address);
				setResult(RESULT_OK, intent);
				finishActivity();
			}
		});
		loadData();
		//对listview的每一项添加上下文菜单
		mListView.setOnCreateContextMenuListener(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, MENU_ADDRESS_DEFAULT, 0, R.string.set_default_address);
		menu.add(0, MENU_ADDRESS_DEL, 1, R.string.del_address);
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	private static final int MENU_ADDRESS_DEFAULT = 0;
	private static final int MENU_ADDRESS_DEL = 1;
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The long-pressed row's position indexes both mAdapter and mDatas, because they share the
		// same list.
		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int index = menuinfo.position;
		UserAddress userAddress = mAdapter.getItem(index);
		boolean isDel = false;
		switch (item.getItemId()) {
		// Setting a default removes the row, clears isDefault on all the others and reinserts it
		// at the front; for example [A(default), B, C] with C chosen becomes [C(default), A, B].
		case MENU_ADDRESS_DEFAULT:
			isDel = false;
			mDatas.remove(index);
			userAddress.isDefault = true;
			int size = mDatas.size();
			for (int i = 0;i < size;i++) {
				mDatas.get(i).isDefault = false;
			}
			mDatas.add(0, userAddress);
			break;
		case MENU_ADDRESS_DEL:
			isDel = true;
			mDatas.remove(index);
			break;
		default:
			break;
		}
		mAdapter.notifyDataSetChanged();
		// isDel false means a set-default request, and the server is told only the address id.
		O2OService.addressUpdate(getApplicationContext(), isDel, userAddress.id);
		return super.onContextItemSelected(item);
	}
	
	
	private View.OnClickListener addressAddOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clicks do nothing until the first location fix has filled mLocationAddress.
			if (mLocationAddress != null) {
				Intent intent = new Intent(AddressListActivity.this,AddressAddActivity.class);
				intent.putExtra("data", mLocationAddress);
				if (mSellerStaffInfo != null) {
					intent.putExtra("staff", mSellerStaffInfo);
				}
				startActivityForResult(intent, REQUEST_ADD);
			}
		}
	};

	private void loadData() {
		if (NetworkUtils.isNetworkAvaiable(this)) {
			// The loading dialog appears only when the network is up, and both the success and
			// error callbacks dismiss it.
			CustomDialogFragment.show(getSupportFragmentManager(),R.string.msg_loading,AddressListActivity.class.getName());
			ApiUtils.post(this, "http://api.service.example/wap/v1/user.address.lists",
					null,
					UserAddressResult.class,
					new Response.Listener<UserAddressResult>() {
						@Override
						public void onResponse(UserAddressResult response) {
							CustomDialogFragment.dismissDialog();
							// Rows are appended only when the response passes checkResponse and
							// carries data; otherwise the list stays as it was.
							if (O2OUtils.checkResponse(AddressListActivity.this,response) && !ArraysUtils.isEmpty(response.data)) {
								mDatas.addAll(response.data);
								mAdapter.notifyDataSetChanged();
							}
						}
					},new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							CustomDialogFragment.dismissDialog();
						}
					});
		}else{
			ToastUtils.show(getApplicationContext(),R.string.msg_error_network);
		}
	}

	@Override
	public void setTitle(TextView title, ImageButton left, Button right) {
		title.setText(R.string.mservice_address);
		right.setText(R.string.address_add);
		// The title-bar button shares the location text's listener, so it is also inactive until a
		// fix arrives.
		right.setOnClickListener(addressAddOnClickListener);
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {
		// Updates are removed on the first callback whether or not it succeeded, so only one fix
		// is ever used.
		mLocationManager.removeUpdates(this);
		if (error == TencentLocation.ERROR_OK) {
			mLocationTV.setText(location.getAddress());
			mLocationAddress = new UserAddress();
			mLocationAddress.address = location.getAddress();
			mLocationAddress.mapPoint = new PointInfo(location.getLatitude(), location.getLongitude());
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String reason) {
	}

	@Override
	protected void onDestroy() {
		// a fix still on its way must not reach the closed screen
		mLocationManager.removeUpdates(this);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == RESULT_OK) {
			// An address returned from the add screen is appended to the end of the list, keeping
			// the current order and default.
			Parcelable parcelable = intent.getParcelableExtra("data");
			if (parcelable != null) {
				mDatas.add((UserAddress)parcelable);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
