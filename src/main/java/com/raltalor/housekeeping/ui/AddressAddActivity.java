/*
 * Lets the user pick a map point for an address, either to hand an edited address back to the
 * caller or to create a new one on the server. The chosen location lives in mPoint, which long
 * presses, marker drags, info-window taps, the search screen's result and a single location fix
 * all overwrite. getAddress reverse-geocodes points and mirrors the result into the address text.
 * When the caller passes staff with service districts, their polygons are drawn and points outside
 * them are refused. Saving returns the updated address as the "data" result, or posts it first and
 * returns it with the server's id.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.GeoPoint;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mapsdk.raster.model.Polygon;
import com.tencent.mapsdk.raster.model.PolygonOptions;
import com.tencent.tencentmap.mapsdk.map.MapController;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.OnInforWindowClickListener;
import com.tencent.tencentmap.mapsdk.map.OnMapLongPressListener;
import com.tencent.tencentmap.mapsdk.map.OnMarkerDragedListener;
import com.tencent.tencentmap.mapsdk.map.OnMarkerPressListener;
import com.tencent.tencentmap.mapsdk.map.OverlayItem;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.DistrictInfo;
import com.raltalor.housekeeping.model.PointInfo;
import com.raltalor.housekeeping.model.SellerStaffInfo;
import com.raltalor.housekeeping.model.UserAddress;
import com.raltalor.housekeeping.model.result.UserAddressInfoResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.app.AppUtils;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.LogUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*新建地址*/
public class AddressAddActivity extends BaseActivity implements BaseActivity.TitleListener, TencentLocationListener, OnMarkerDragedListener, OnMarkerPressListener, OnInforWindowClickListener, View.OnClickListener {


    MapView mapview = null;
    private static final int REQUEST_ADDRESS_SEARCH = 11;
    private static final String TAG = AddressAddActivity.class.getSimpleName();
    private TencentLocationManager mLocationManager;
    /**
     * The point being chosen: x holds latitude and y longitude in degrees, and address holds the
     * geocoded or searched text. In select mode it is the same object as the passed address's
     * mapPoint.
     */
    private PointInfo mPoint;
    private TextView mAddressSelectTV;
    private EditText mAddressDetailET;
    private MapController mapController;
    private UserAddress mSelectUserAddress;
    /**
     * True when the caller passed an existing address under "data". It is set by initView, so
     * onCreate must call initView before it branches on it.
     */
    private boolean isSelect;
    /**
     * The single draggable marker placed by a long press or a search; it is created on first use
     * and only moved afterwards.
     */
    private Marker markerLongPress;
    private SellerStaffInfo mSellerStaffInfo;
    /**
     * Polygons of the staff's service districts. The list is null until initMapArea runs and empty
     * when no district has three points; in both cases isUsefulPoint accepts any point.
     */
    private List<Polygon> mMapPolygonList;

    /**
     * Registered in onCreate. A long press inside the service area, or anywhere when there is
     * none, moves the marker and geocodes the point; otherwise a notice is shown.
     */
    OnMapLongPressListener mapLongPressListener = new OnMapLongPressListener() {
        @Override
        public void onMapLongPress(LatLng latLng) {
            if (isUsefulPoint(latLng)) {//长按的点在服务范围内
                marker(latLng);
            } else {
                new NoticeDialog(AddressAddActivity.this, getString(R.string.address_sel_unuseful)).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_add);
        setTitleListener(this);
        // Optional; when present, its districts limit where a point may be chosen.
        mSellerStaffInfo = (SellerStaffInfo) getIntent().getSerializableExtra("staff");
        mPoint = new PointInfo();
        // Runs before the map setup because it sets isSelect, mSelectUserAddress and the address
        // text view that getAddress writes to.
        initView();
        mapview = (MapView) findViewById(R.id.mapview);
        mapview.onCreate(savedInstanceState);
        mapController = mapview.getController();
        mapController.setZoom(15);
        mapController.setOnMarkerClickListener(this);
        mapController.setOnMarkerDragListener(this);
        mapController.setOnInforWindowClickListener(this);
        mapController.setOnMapPressClickLisener(mapLongPressListener);
        // New address: show the last stored point, then ask for a fix at administrative-area
        // level. onLocationChanged stops updates after its first callback.
        if (!isSelect) {
            refreshMap();
            TencentLocationRequest request = TencentLocationRequest.create();
            request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
            mLocationManager = TencentLocationManager.getInstance(getApplicationContext());
            int error = mLocationManager.requestLocationUpdates(request, this);
            // Only the two listed codes cancel the request here; any other return value leaves it
            // running.
            switch (error) {
                case 1://设备不支持网络地理位置提供
                    ToastUtils.show(getApplicationContext(), R.string.msg_error_location_device_not_support);
                    mLocationManager.removeUpdates(this);
                    break;
                case 2://用户没有开启位置服务导致位置服务不可用，请提示用户开启位置服务;
                    ToastUtils.show(getApplicationContext(), R.string.msg_error_location);
                    mLocationManager.removeUpdates(this);
                    break;
            }
        } else {
            // Editing: show the stored point as a fixed pin. Centring is skipped when staff are
            // given, because initMapArea then centres on the service area.
            if (mSelectUserAddress.mapPoint != null) {
                // GeoPoint takes microdegrees, and the cast truncates: latitude 31.5 becomes
                // 31500000.
                GeoPoint geo = new GeoPoint((int) (mSelectUserAddress.mapPoint.x * 1E6), (int) (mSelectUserAddress.mapPoint.y * 1E6));//地理坐标点
                if (mSellerStaffInfo == null) {
                    mapview.getController().animateTo(geo);
                }

                OverlayItem oiFixed = new OverlayItem(geo, "定位地址", mSelectUserAddress.mapPoint.address, getResources().getDrawable(R.mipmap.ic_location_blue));
                oiFixed.setDragable(false);
                mapview.clearAllOverlays();
                mapview.add(oiFixed);
                // mPoint now shares its object with the passed address, so later changes to mPoint
                // also change that address's mapPoint. Its address is replaced by the full saved
                // text, which may already include the detail part.
                mPoint = mSelectUserAddress.mapPoint;
                mPoint.address = mSelectUserAddress.address;
            }
        }
        // Runs after refreshMap. On first show, refreshMap therefore still sees no service area
        // and centres on the stored point; this call then moves the view to the area.
        initMapArea();//初始化管家服务区域地图
    }

    private void initView() {
        mAddressSelectTV = (TextView) findViewById(R.id.address_tv);
        mAddressDetailET = (EditText) findViewById(R.id.address_detail_et);
        mAddressSelectTV.setOnClickListener(this);
        findViewById(R.id.address_save).setOnClickListener(this);
        mSelectUserAddress = (UserAddress) getIntent().getSerializableExtra("data");
        if (mSelectUserAddress != null) {
            isSelect = true;
            setViewText(R.id.address_save, R.string.ok);
            mAddressSelectTV.setText(mSelectUserAddress.address);
        }
    }

    /*初始化管家服务区域到地图*/
    private void initMapArea() {
        if (mSellerStaffInfo != null && !ArraysUtils.isEmpty(mSellerStaffInfo.district) && mapview != null) {//服务区域判断
            mMapPolygonList = new ArrayList<>();
            LatLng latLng = null;

            for (int i = 0; i < mSellerStaffInfo.district.size(); i++) {
                DistrictInfo districtInfo = mSellerStaffInfo.district.get(i);
                // Districts that are null or have fewer than three vertices are skipped, since
                // they cannot enclose an area.
                if (districtInfo != null && !ArraysUtils.isEmpty(districtInfo.mapPos) && districtInfo.mapPos.size() >= 3) {
                    PolygonOptions polygonOp = new PolygonOptions();
                    // Fill and border share one colour. The fill's alpha of 0x55 makes it about a
                    // third opaque, while the border is fully opaque.
                    polygonOp.fillColor(0x55FD7DA8);//覆盖物的填充颜色
                    polygonOp.strokeColor(0xFFFD7DA8);//设置多边形边框的颜色
                    polygonOp.strokeWidth(5);//设置多边形的轮廓宽度
                    for (int j = 0; j < districtInfo.mapPos.size(); j++) {
                        latLng = new LatLng(districtInfo.mapPos.get(j).x, districtInfo.mapPos.get(j).y);
                        polygonOp.add(latLng);
                    }
                    mMapPolygonList.add(mapview.addPolygon(polygonOp));
                }
            }
            // latLng is the last vertex of the last drawn district, and the map centres on it.
            // When nothing was drawn, the view stays where it was.
            if (latLng != null)
                mapview.getController().animateTo(new GeoPoint((int) (latLng.getLatitude() * 1E6), (int) (latLng.getLongitude() * 1E6)));
        }
    }

    /*判断点是否在用户服务范围内*/
    private boolean isUsefulPoint(LatLng latLng) {
        if (latLng == null) {
            return false;
        } else {
            if (ArraysUtils.isEmpty(mMapPolygonList))//服务区域为空,默认是true
                return true;
            else {
                // A point is accepted when any one district polygon contains it, so overlapping
                // districts cause no problem.
                for (int i = 0; i < mMapPolygonList.size(); i++) {
                    boolean contains = mMapPolygonList.get(i).contains(latLng);
                    if (contains) {
                        return true;
                    }
                }
                return false;
            }
        }
    }

    private void marker(LatLng latLng) {
        // getAddress runs while the options are built, so on a successful geocode the text view
        // and mPoint already hold the new address before the marker exists.
        if (markerLongPress == null) {
            markerLongPress = mapview.addMarker(new MarkerOptions().draggable(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_marker)))
                    .position(latLng)
                    .title("选择地址")
                    .snippet(getAddress(latLng.getLatitude(), latLng.getLongitude())));
        } else {
            markerLongPress.setPosition(latLng);
            markerLongPress.setSnippet(getAddress(latLng.getLatitude(), latLng.getLongitude()));

        }
        // The info window shows the snippet, which is null when geocoding failed.
        markerLongPress.showInfoWindow();
        mapview.refreshMap();
    }

    /**
     * Takes the first address line of at most one reverse-geocode result. On success it also
     * writes the text view and mPoint's coordinates and address, so callers get both the string
     * and the state change. With no result or an IOException it returns null and leaves both
     * untouched.
     */
    private String getAddress(double lat, double lon) {
        Geocoder geocoder = new Geocoder(getApplicationContext());
        try {
            List<Address> address = geocoder.getFromLocation(lat, lon, 1);
            if (!ArraysUtils.isEmpty(address)) {
                String addressLine = address.get(0).getAddressLine(0);
                mAddressSelectTV.setText(addressLine);
                mPoint.x = lat;
                mPoint.y = lon;
                mPoint.address = addressLine;
                return addressLine;
            }
        } catch (IOException e) {
            LogUtils.e(TAG, e);
        }
        return null;
    }

    @Override
    public void setTitle(TextView title, ImageButton left, Button right) {
        title.setText(R.string.address_add);
    }

    @Override
    protected void onDestroy() {
        if (mLocationManager != null) {// a fix still on its way must not reach the closed screen
            mLocationManager.removeUpdates(this);
        }
        mapview.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        mapview.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapview.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        mapview.onStop();
        super.onStop();
    }

    private void refreshMap() {
        // Reads the point saved by onLocationChanged or by an earlier run. It redraws only when
        // that point differs from the map centre, compared exactly.
        PointInfo point = PreferenceUtils.getObject(this, PointInfo.class);
        LatLng now = mapview.getMapCenter();
        if (now.getLatitude() != point.x || now.getLongitude() != point.y) {
            GeoPoint geo = new GeoPoint((int) (point.x * 1E6), (int) (point.y * 1E6));//地理坐标点
            // Centring is skipped once service polygons exist, so a later fix does not pull the
            // view away from the service area.
            if (ArraysUtils.isEmpty(mMapPolygonList))
                mapview.getController().animateTo(geo);
            // Overwrites mPoint.address with getAddress's result, which is null when geocoding
            // fails. Overlays are then cleared before the pin is added, so repeated calls leave a
            // single location pin.
            mPoint.address = getAddress(point.x, point.y);
            OverlayItem oiFixed = new OverlayItem(geo, "定位地址", mPoint.address, getResources().getDrawable(R.mipmap.ic_location_blue));
            oiFixed.setDragable(false);
            mapview.clearAllOverlays();
            mapview.add(oiFixed);
        }
    }

    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // Updates stop on the first callback, success or not, so the location is taken once per
        // screen.
        mLocationManager.removeUpdates(this);
        if (error == TencentLocation.ERROR_OK) {
            mPoint.x = location.getLatitude();
            mPoint.y = location.getLongitude();
            // Saved before refreshMap, which reads the point back from preferences rather than
            // from mPoint.
            PreferenceUtils.setObject(getApplicationContext(), mPoint);
            refreshMap();
        }
    }

    @Override
    public void onStatusUpdate(String provider, int status, String description) {
    }

    @Override
    public void onMarkerPressed(Marker marker) {
        marker.showInfoWindow();
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // As for a long press, the snippet is the geocoded address of the new point (null when
        // there is none), which also updates mPoint and the address text.
        marker.setSnippet(getAddress(marker.getPosition().getLatitude(), marker.getPosition().getLongitude()));
        marker.showInfoWindow();
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onInforWindowClick(Marker marker) {
        // The address is taken from the snippet, which is null after a failed geocode.
        mPoint.address = marker.getSnippet();
        // The tapped marker's position becomes the chosen point, replacing anything set by a
        // search or a fix.
        mPoint.x = marker.getPosition().getLatitude();
        mPoint.y = marker.getPosition().getLongitude();
        mAddressSelectTV.setText(mPoint.address);
        marker.showInfoWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.address_tv: {
                // The search screen answers in onActivityResult with a PointInfo under "point".
                Intent intent = new Intent(this, AddressSearchActivity.class);
                startActivityForResult(intent, REQUEST_ADDRESS_SEARCH);
                break;
            }
            case R.id.address_save: {
                AppUtils.hideSoftInput(this);
                if (isSelect) {//地址选择
                    // The passed address is changed before the checks below, so it holds the new
                    // point and text even when the screen stays open. The detail text is appended
                    // with no separator: "Main St 5" plus "Room 2" gives "Main St 5Room 2".
                    mSelectUserAddress.mapPoint = mPoint;
                    mSelectUserAddress.address = mPoint.address + mAddressDetailET.getText().toString();
                    if (TextUtils.isEmpty(mPoint.address)) {
                        ToastUtils.show(getApplicationContext(), R.string.address_no_empty);
                    } else {
                        LatLng latLng = new LatLng(mPoint.x, mPoint.y);

                        if (!isUsefulPoint(latLng) && !ArraysUtils.isEmpty(mMapPolygonList))
                            new NoticeDialog(this, getString(R.string.address_sel_unuseful)).show();
                        else {
                            Intent data = new Intent();
                            data.putExtra("data", mSelectUserAddress);
                            setResult(RESULT_OK, data);
                            finishActivity();
                        }
                    }
                } else {//地址添加
                    // Add mode needs a network and a non-empty address. It then posts the address
                    // text and the point as "lat,lon", such as "31.2,121.5", while a loading
                    // dialog covers the screen.
                    if (mPoint != null) {
                        if (!NetworkUtils.isNetworkAvaiable(this)) {
                            ToastUtils.show(getApplicationContext(), R.string.msg_error_network);
                            return;
                        }

                        if (TextUtils.isEmpty(mPoint.address)) {
                            ToastUtils.show(getApplicationContext(), R.string.address_no_empty);
                            return;
                        }
                        // Both callbacks dismiss this dialog before doing anything else.
                        CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading_save, AddressAddActivity.class.getName());
                        HashMap<String, String> data = new HashMap<>(2);
                        data.put("address", mPoint.address + mAddressDetailET.getText().toString());
                        data.put("mapPoint", mPoint.x + "," + mPoint.y);
                        ApiUtils.post(getApplicationContext(), "https://api.housekeeping.example/wap/v1/user.address.create", data, UserAddressInfoResult.class,
                                new Response.Listener<UserAddressInfoResult>() {
                                    @Override
                                    public void onResponse(UserAddressInfoResult response) {
                                        CustomDialogFragment.dismissDialog();
                                        // When checkResponse rejects the response, the screen
                                        // stays open with the user's input intact.
                                        if (O2OUtils.checkResponse(getApplicationContext(), response)) {
                                            ToastUtils.show(getApplicationContext(), R.string.msg_success_save);
                                            Intent data = new Intent();

                                            // mSelectUserAddress is null in add mode, so a new
                                            // object carries the saved values back to the caller.
                                            if (mSelectUserAddress == null) {
                                                mSelectUserAddress = new UserAddress();
                                            }
                                            // the server's id, so that the list can set or delete the new row
                                            mSelectUserAddress.id = response.data.id;
                                            mSelectUserAddress.mapPoint = mPoint;
                                            mSelectUserAddress.address = mPoint.address + mAddressDetailET.getText().toString();
                                            data.putExtra("data", mSelectUserAddress);

                                            setResult(RESULT_OK, data);
                                            finishActivity();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        CustomDialogFragment.dismissDialog();
                                        // A transport failure only shows a message; the user can
                                        // press save again.
                                        ToastUtils.show(getApplicationContext(), R.string.msg_error_location_save);
                                    }
                                }
                        );
                    } else {
                        ToastUtils.show(getApplicationContext(), R.string.msg_error_location_select);
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ADDRESS_SEARCH: {
                // A cancelled search, or one without a point, changes nothing.
                if (resultCode == RESULT_OK && data != null) {
                    PointInfo point = data.getParcelableExtra("point");
                    if (point != null) {
                        LatLng now = mapview.getMapCenter();
                        LatLng latLng = new LatLng(point.x, point.y);

                        // Out-of-area results are refused without touching mPoint or the fields.
                        if (!isUsefulPoint(latLng)) {
                            new NoticeDialog(this, getString(R.string.address_sel_unuseful)).show();
                        } else {
                            // Moves the marker and camera only when the point is more than 0.0009
                            // degrees from the centre on either axis. A centre of 31.2300 and a
                            // point of 31.2312 differ by 0.0012, so the map moves; a point of
                            // 31.2305 would not.
                            if (Math.abs(now.getLatitude() - point.x) > 0.0009
                                    || Math.abs(now.getLongitude() - point.y) > 0.0009) {
                                marker(latLng);
                                GeoPoint geo = new GeoPoint((int) (point.x * 1E6), (int) (point.y * 1E6));//地理坐标点
                                mapview.getController().animateTo(geo);
                            }
                            // marker() has already geocoded into mPoint and the text view; these
                            // lines replace that with the search result's own address and detail.
                            // mPoint then becomes the returned object, so in select mode it no
                            // longer shares the passed address's mapPoint until save reassigns it.
                            mAddressSelectTV.setText(point.address);
                            mAddressDetailET.setText(point.detailAddress == null ? "" : point.detailAddress);
                            mPoint = point;
                        }
                    }
                }
                break;
            }
        }

    }


}
