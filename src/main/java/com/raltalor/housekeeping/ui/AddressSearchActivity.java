/*
 * Lets the user choose an address on a map and returns it as the "point" extra. On start, the map
 * centres on a point read from preferences and pins it with a fixed overlay. A one-shot location
 * fix then writes the fix back to preferences and runs the same recentring. Typing in the title
 * search box requests suggestions, filtered to two place kinds and limited to the saved city when
 * there is one. Picking a suggestion moves a draggable marker, fills both labels and geocodes the
 * suggestion's address to recentre the map. mPoint carries the current choice from these paths to
 * the OK button.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Address2GeoParam;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.Address2GeoResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.GeoPoint;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapController;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.OverlayItem;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.City;
import com.raltalor.housekeeping.model.PointInfo;
import com.raltalor.housekeeping.model.map.SearchDataInfo;
import com.zongyou.library.app.AppManager;
import com.zongyou.library.app.AppUtils;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.LogUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AddressSearchActivity extends FragmentActivity implements
		TencentLocationListener,View.OnClickListener {
	/**
	 * Tag used for log output from getAddress.
	 */
	private static final String TAG = AddressAddActivity.class.getSimpleName();
	MapView mapview = null;
    private MapController mapController;
    private Marker markerLongPress;
    private TextView mAddressTV;
    private TextView mAddressDetailTV;
	private EditText mSearchEditText;
	private ListView mListView;
	private View mEmptyView;
	private CommonAdapter<SearchDataInfo> mAdapter;
	private List<SearchDataInfo> mDatas;
	private TencentLocationManager mLocationManager;
	/**
	 * Current choice, written by refreshMap, by a location fix and by a picked suggestion, with x
	 * as latitude and y as longitude. It is sent as-is when OK is pressed.
	 */
	private PointInfo mPoint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// The custom title feature must be requested before setContentView, and its layout set
		// afterwards with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_address_search);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar_search);
		
		initView();
		mapview = (MapView) findViewById(R.id.mapview);
        // The map view gets each lifecycle call forwarded here and in onResume, onPause, onStop
        // and onDestroy.
        mapview.onCreate(savedInstanceState);
        
        mapController = mapview.getController();
        mapController.setZoom(15);
        
        // Runs before any location fix, so the map first shows the point saved by an earlier
        // session.
        refreshMap();
        
		TencentLocationRequest request = TencentLocationRequest.create();
		request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
		mLocationManager = TencentLocationManager.getInstance(getApplicationContext());
		int error = mLocationManager.requestLocationUpdates(request, this);
		// Codes 1 and 2 show a toast and stop the updates; any other code leaves the request
		// active until onLocationChanged.
		switch (error) {
		case 1:
			ToastUtils.show(getApplicationContext(), R.string.msg_error_location_device_not_support);
			mLocationManager.removeUpdates(this);
			break;

		case 2:
			ToastUtils.show(getApplicationContext(), R.string.msg_error_location);
			mLocationManager.removeUpdates(this);
			break;
		default:
			break;
		}
	}

	private void initView() {
		mAddressTV = (TextView)findViewById(R.id.address_search_tv);
		mAddressDetailTV = (TextView)findViewById(R.id.address_search_label_tv);
		
		View okBtn = findViewById(R.id.address_search_ok_btn);
		okBtn.setOnClickListener(this);
		
		View cancelTv = findViewById(R.id.title_cancel_tv);
		cancelTv.setOnClickListener(this);
		
		mSearchEditText = (EditText)findViewById(R.id.title_search_et);
		mListView = (ListView)findViewById(android.R.id.list);
		mDatas = new ArrayList<SearchDataInfo>();
		mAdapter = new CommonAdapter<SearchDataInfo>(this, mDatas, R.layout.item_address_search) {

			@Override
			public void convert(ViewHolder helper, SearchDataInfo item, int position) {
				helper.setText(R.id.result_title, item.title);
				helper.setText(R.id.result_address, item.address);
			}
		};
		mListView.setAdapter(mAdapter);
		mEmptyView = findViewById(android.R.id.empty);
		mListView.setEmptyView(mEmptyView);
		mSearchEditText.setOnClickListener(this);
		mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the search box brings the suggestion list over the map.
				if (hasFocus) {
					mListView.setVisibility(View.VISIBLE);
				}
			}
		});
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text clears the results; any other text is trimmed and searched, so input
				// of only spaces searches an empty keyword.
				if (s.toString().isEmpty()) {
					mDatas.clear();
					mAdapter.notifyDataSetChanged();
				}else{
					searchAddress(s.toString().trim());
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppUtils.hideSoftInput(AddressSearchActivity.this);
				mListView.setVisibility(View.GONE);
				SearchDataInfo info = mAdapter.getItem(position);
				// mPoint first takes the suggestion's own coordinates, and the geocode callback
				// below may overwrite them.
				if (mPoint == null) {
					mPoint = new PointInfo();
				}
				mPoint.address = info.address;
				mPoint.detailAddress = info.title;
				mPoint.x = info.lat;
				mPoint.y = info.lng;
				
				// run() is called directly on the UI thread. Only the geocode request waits, and
				// its listener replaces mPoint's coordinates and animates the map.
				Runnable runnable = new Runnable(){

					@Override
					public void run() {
				        TencentSearch api = new TencentSearch(getApplicationContext());
						Address2GeoParam param=new Address2GeoParam();
				        param.address(mPoint.address);
				        api.address2geo(param,new HttpResponseListener() {
				            @Override
				            public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
				                if(baseObject==null){
				                    return;
				                }
				                LogUtils.e(baseObject.getClass().toString());
				                Address2GeoResultObject resultObject = (Address2GeoResultObject)baseObject;
				                if(resultObject!=null&&resultObject.isStatusOk()
				                		&&resultObject.result != null&&resultObject.result.location != null){
									mPoint.x = resultObject.result.location.lat;
									mPoint.y = resultObject.result.location.lng;
									// GeoPoint takes integer microdegrees; for example, a latitude
									// of 39.9 becomes 39900000.
									GeoPoint point = new GeoPoint((int)(mPoint.x * 1e6), (int)(mPoint.y* 1e6));
									mapController.animateTo(point);
			                    }
				            }

							@Override
							public void onFailure(int arg0, Header[] arg1,
									String arg2, Throwable arg3) {
							}
				        });
					}
					
				};
				runnable.run();
				// The marker uses the suggestion's coordinates, not the geocoded ones.
				marker(new LatLng(info.lat, info.lng));
				// Set after marker(), because getAddress inside marker() also writes mAddressTV
				// and would otherwise replace the title.
				mAddressTV.setText(info.title);
				mAddressDetailTV.setText(info.address);
			}
		});
	}
	
	  private void marker(LatLng latLng) {
	        // The first call creates a draggable marker; later calls only move it and refresh its
	        // snippet.
	        if (markerLongPress == null) {
	            markerLongPress = mapview.addMarker(new MarkerOptions().draggable(true)
	                    .icon(BitmapDescriptorFactory
	                            .fromBitmap(BitmapFactory.decodeResource(getResources(),
	                                    R.mipmap.ic_marker)))
	                    .position(latLng).title("选择地址")
	                    .snippet(getAddress(latLng.getLatitude(),latLng.getLongitude())));
	        } else {//给Marker设置坐标点。
	        	markerLongPress.setPosition(latLng);
	        	markerLongPress.setSnippet(getAddress(latLng.getLatitude(),latLng.getLongitude()));
	        }
	        markerLongPress.showInfoWindow();
	        mapview.refreshMap();
	    }
	
	/**
	 * 根据关键字搜索地址建议
	 * @param keyword 关键字
	 */
	private void searchAddress(final String keyword) {
        // Each text change sends a new request, and every success or failure rebuilds mDatas from
        // scratch.
        TencentSearch api = new TencentSearch(this);
//检索参数设置
        City city = PreferenceUtils.getObject(getApplicationContext(), City.class);
        SuggestionParam param = new SuggestionParam().keyword(keyword);
        // The region is set only when a saved city with a non-empty name exists.
        if (city != null && !TextUtils.isEmpty(city.name)) {
			param.region(city.name);
		}
//设置过滤条件,大厦、小区
        param.filter("大厦","小区");
        api.suggestion(param,new HttpResponseListener() {
            @Override
            public void onSuccess(int i, Header[] headers, BaseObject baseObject) {
                mDatas.clear();
                if(baseObject!=null){
                    SuggestionResultObject resultObject = (SuggestionResultObject)baseObject;
                    if(resultObject.data!=null){
                        for (SuggestionResultObject.SuggestionData data : resultObject.data) {
							mDatas.add(new SearchDataInfo(data));
						}
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				mDatas.clear();
                mAdapter.notifyDataSetChanged();
			}
        });
	}

	/**
	 * 根据经纬度获取地址
	 * @param lat 纬度
	 * @param lon 经度
	 */
	private String getAddress(double lat, double lon) {
		Geocoder geocoder = new Geocoder(this.getApplicationContext());
		try {
			// Asks for at most one result. The first address line is both written to mAddressTV
			// and returned; null comes back when there is no result or an IOException occurs.
			List<Address> address = geocoder.getFromLocation(lat, lon, 1);
			if (!ArraysUtils.isEmpty(address)) {
				String addressLine = address.get(0).getAddressLine(0);
				mAddressTV.setText(addressLine);
				return addressLine;
			}
		} catch (IOException e) {
			LogUtils.e(TAG,e);
		}
		return null;
	}

    @Override
    protected void onDestroy() {
        // a fix still on its way must not reach the closed screen
        mLocationManager.removeUpdates(this);
        mapview.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mapview.onPause();
        super.onPause();
    };

    @Override
    protected void onResume() {
        mapview.onResume();
        super.onResume();
		// Hides the empty view on every resume.
		mEmptyView.setVisibility(View.GONE);
    };

    @Override
    protected void onStop() {
        mapview.onStop();
        super.onStop();
    };

	private void refreshMap() {
		PointInfo point = PreferenceUtils.getObject(this, PointInfo.class);
		LatLng now = mapview.getMapCenter();
		// Exact double comparison: the map recentres and the overlay is rebuilt only when the
		// centre differs from the saved point in either coordinate.
		if (now.getLatitude() != point.x || now.getLongitude() != point.y) {
			GeoPoint geo = new GeoPoint((int)(point.x * 1e6), (int)(point.y* 1e6));
			mapController.animateTo(geo);
			String address = getAddress(point.x,point.y);
			OverlayItem oiFixed = new OverlayItem(geo, "定位地址", address, getResources().getDrawable(R.mipmap.ic_location_blue));
			oiFixed.setDragable(false);
			// Earlier overlays are cleared so that only one fixed location overlay remains.
			mapview.clearAllOverlays();
			mapview.add(oiFixed);
			// An existing mPoint keeps its own coordinates and only takes the saved point's
			// address; a new one starts at the saved point.
			mPoint = mPoint == null ? new PointInfo(point.x, point.y) : mPoint;
			mPoint.address = address;
		}
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {
		// One-shot: updates stop at the first callback, and a successful fix is saved so that
		// refreshMap reads it back.
		mLocationManager.removeUpdates(this);
		if (error == TencentLocation.ERROR_OK) {
			mPoint = new PointInfo(location.getLatitude(),location.getLongitude());
			PreferenceUtils.setObject(getApplicationContext(), mPoint);
			refreshMap();
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String reason) {
	}

	@Override
	public void onBackPressed() {
		AppUtils.hideSoftInput(this);
		// The first back press only hides the suggestion list and empty view; a back press with
		// both hidden finishes the screen.
		if (mListView.getVisibility() == View.VISIBLE
			|| mEmptyView.getVisibility() == View.VISIBLE) {
			mListView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.GONE);
		}else{
			AppManager.getAppManager().finishActivity();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_search_ok_btn:
			Intent data = new Intent();
			// mPoint goes back unchanged, so it can be null if no path above has set it.
			data.putExtra("point", mPoint);
			setResult(RESULT_OK,data);
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.title_search_et:
			mListView.setVisibility(View.VISIBLE);
			break;
		case R.id.title_cancel_tv:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
