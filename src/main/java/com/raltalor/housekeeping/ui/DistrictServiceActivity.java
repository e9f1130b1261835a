/*
 * Lets the user pick a service district, then shows the staff in it as a grid and starts booking
 * one of them. A district is found by typed keywords, by the text filled in from a one-shot
 * location fix, or by the hot-district list, and is picked from a list dialog. The pick switches
 * the screen from search mode to selected mode, tracked by isok, and loads page 1 of staff. Back,
 * from the title bar or the key, returns to search mode first and only finishes when nothing is
 * picked. Tapping a staff member needs a login, opens time selection, and forwards the result to
 * order placement along with the address and district id.
 */
package com.raltalor.housekeeping.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.adapter.SellerStaffListAdapter;
import com.raltalor.housekeeping.model.SellerStaffInfo;
import com.raltalor.housekeeping.model.result.SellerDistrictInfo;
import com.raltalor.housekeeping.model.result.SellerDistrictListResult;
import com.raltalor.housekeeping.model.result.SellerStaffListResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.DialogUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.DateUtil;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 地区服务
 * 
 */
public class DistrictServiceActivity extends BaseActivity implements
		TencentLocationListener, 
		AdapterView.OnItemClickListener  {
	private TextView title_left;// 顶栏左边返回
	private TextView title;// 标题
	private ImageView ico_fork_image;// 清空输入按钮
	private RelativeLayout seaech_text_layout;// 搜索栏布局
	private TextView seaech_text;// 搜索按钮
	private LinearLayout no_smile_layout;// 无结果布局
	private LinearLayout smile_layout;
	private ImageView search_gray_image;// 搜索图标
	private TextView see_district;// 查看热门地区
	private EditText seaech_edi;// 地址编辑栏
	private LinearLayout gridview_head_layout;// 列表头部布局
	private ImageView title_right;// 定位按钮
	private SellerStaffListAdapter mAdapter;// 服务人员适配器
	private TencentLocationManager mLocationManager; // 定位管理器
	private SellerDistrictInfo sellerInfo;// 地区详情
	private boolean isok = false;// 是否已选择地区
	/**
	 * True while a staff request started by the paging path is pending. It is reset in both
	 * response handlers, and checkLoadState and the scroll listener refuse new loads while it is
	 * set.
	 */
	protected boolean mLoadMore = false;
	/**
	 * 1-based staff page sent as "page". It is reset to 1 on each new district pick.
	 */
	protected int mPage = 1;
	/**
	 * Backing list handed to the adapter in initGridView; the grid reads its rows through
	 * mAdapter.
	 */
	private List<SellerStaffInfo> list = new ArrayList<SellerStaffInfo>();
	private GridView mProdGridView;
	private String sellerDistrict_id;// 地区ID
	private String goodId;// 商品ID
	/**
	 * Request code matched in onActivityResult so that only the time-selection result starts an
	 * order.
	 */
	private static final int APPOINT_TIME = 1;// 选择预约时间
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.district_service_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_home);
		initView();
		// Read after initView. It is forwarded to time selection only when the caller supplied it.
		goodId=getIntent().getStringExtra("goodsId");
	}

	/**
	 * 初始化视图
	 * */
	private void initView() {
		seaech_edi=(EditText)findViewById(R.id.seaech_edi);
		title_left = (TextView) findViewById(R.id.title_left);
		no_smile_layout = (LinearLayout) findViewById(R.id.no_smile_layout);
		smile_layout = (LinearLayout) findViewById(R.id.smile_layout);
		search_gray_image = (ImageView) findViewById(R.id.search_gray_image);
		see_district = (TextView) findViewById(R.id.see_district);
		gridview_head_layout=(LinearLayout)findViewById(R.id.gridview_head_layout);
		title = (TextView) findViewById(R.id.title);
		ico_fork_image=(ImageView)findViewById(R.id.ico_fork_image);
		seaech_text_layout=(RelativeLayout)findViewById(R.id.seaech_text_layout);
		seaech_text=(TextView)findViewById(R.id.seaech_text);
		title_right = (ImageView) findViewById(R.id.title_right);
		title_right.setImageResource(R.drawable.ico_locatio);
		// setCompoundDrawables draws nothing unless bounds are set, so the icon gets its minimum
		// size first; it is placed in the right-hand slot.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		title_left.setCompoundDrawables(null, null, drawable, null);
		title_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				//已选择地区时返回搜索状态
				if(isok){
					seaech_text.setVisibility(View.VISIBLE);
					seaech_edi.setFocusable(true);
					seaech_edi.setFocusableInTouchMode(true);
					seaech_edi.requestFocus();
					seaech_edi.setText("");
					title_right.setClickable(true);
					mAdapter.cleanList();
					gridview_head_layout.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					smile_layout.setVisibility(View.VISIBLE);
					no_smile_layout.setVisibility(View.GONE);
					ico_fork_image.setVisibility(View.VISIBLE);
					title_right.setVisibility(View.VISIBLE);
					search_gray_image.setVisibility(View.VISIBLE);
					seaech_text_layout.setBackgroundResource(R.drawable.corners_gray_white);
					isok = false;
				}else{
					finish();
				}
			}
		});
		title.setText(R.string.district_service_title);
		title_right.setOnClickListener(new View.OnClickListener() {
				@Override
					public void onClick(View paramView) {
					// Placeholder text shown while locating; onLocationChanged overwrites it with
					// the located address.
					seaech_edi.setText(R.string.district_service_location);
					initLocation();
					}
				});
		seaech_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				// Empty input is ignored here. An empty keyword is sent only by see_district to
				// request the hot-district list.
				if(!(seaech_edi.getText()==null || seaech_edi.getText().length()<=0)){
					searchLoadData(seaech_edi.getText().toString());
				}
			}
		});
		initGridView();
		ico_fork_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				seaech_edi.setText("");
				
			}
		});
		see_district.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				searchLoadData("");
			}
		});
		
	}
	
	private void initGridView() {
		mProdGridView = ((GridView) findViewById(R.id.service_gridview));
		mAdapter = new SellerStaffListAdapter(this,list);
		mProdGridView.setAdapter(mAdapter);
		mProdGridView.setOnItemClickListener(this);
	}
	
	/**
	 * Asks for the next page once the last row is visible and the grid holds a whole number of
	 * 20-item pages. For example, 40 items pass both the "at least 20" and the "% 20 == 0" tests,
	 * while 35 items fail the modulo test and stop paging.
	 */
	protected void initViewScroll() {
		mProdGridView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						if (!mLoadMore
								&& firstVisibleItem + visibleItemCount >= totalItemCount
								&& mAdapter.getCount() >= 20
								&& mAdapter.getCount() % 20 == 0) {
							staffLoadData(sellerInfo, false);
						}
					}
				});
	}
	
	/**
	 * Returns true and sets mLoadMore only when no load is pending and the network is up. A fresh
	 * load (clearData) resets mPage to 1; otherwise mPage is incremented, e.g. 2 becomes 3. With
	 * no network it toasts and returns false.
	 */
	protected boolean checkLoadState(boolean clearData) {
		boolean result = false;
		if (mLoadMore == false) {
			if (!NetworkUtils.isNetworkAvaiable(this)) {
				ToastUtils.show(this, R.string.msg_error);
			} else {
				mLoadMore = true;
				if (clearData) {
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
	 * 初始化定位
	 */
	private void initLocation() {
		TencentLocationRequest locationRequest = TencentLocationRequest
				.create();
		// Admin-area level is requested because the callback reads city, district and street
		// names.
		locationRequest.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
		mLocationManager = TencentLocationManager
				.getInstance(this.getApplicationContext());
		int error = mLocationManager.requestLocationUpdates(locationRequest,
				this);
		// Code 0 means the request was accepted. Code 1 has its own device-not-supported message,
		// and code 2 gets the generic location error; both stop updates so the listener is not
		// left registered.
		switch (error) {
		case 0:
			break;

		case 1:// 设备不被支持
			ToastUtils.show(this.getApplicationContext(), R.string.msg_error_location_device_not_support);
			mLocationManager.removeUpdates(this);
			break;
		case 2:
			ToastUtils.show(this.getApplicationContext(), R.string.msg_error_location);
			mLocationManager.removeUpdates(this);
			break;
		}
	}
	/**
	 * 定位回调
	 */
	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {
		// Updates are removed at the start of every callback, so each tap of the location button
		// yields one fix at most.
		mLocationManager.removeUpdates(this);
		if (error == TencentLocation.ERROR_OK) {
			// City, district and street are joined with no separators. The else branch is reached
			// only when the joined text is empty.
			String cityString = location.getCity() + location.getDistrict()
					+ location.getStreet();
			if(cityString!=null && !cityString.equals("")){
				seaech_edi.setText(cityString);
			}else{
				seaech_edi.setText(R.string.district_service_location_error);
			}
		}
	}
	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}

	@Override
	protected void onDestroy() {
		// A fix may still be pending if the page is left before the callback arrives.
		if (mLocationManager != null) {// 退出时还在定位则取消
			mLocationManager.removeUpdates(this);
		}
		super.onDestroy();
	}
	
	/**
	 * 搜索/查询热门地区
	 */
	private void searchLoadData(String text) {
		// The loading dialog is tagged with this class name; both response paths call
		// dismissDialog.
		CustomDialogFragment.show(getSupportFragmentManager(),
				R.string.msg_loading, DistrictServiceActivity.class.getName());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("keywords", text);
		ApiUtils.post(this, "http://api.example/wap/v1/district.lists", params,SellerDistrictListResult.class,
				 new Response.Listener<SellerDistrictListResult>() {
					@SuppressLint("NewApi")
					@Override
					public void onResponse(final SellerDistrictListResult response) {
						// The initial hint layout is hidden as soon as any response arrives,
						// whether or not it holds districts.
						smile_layout.setVisibility(View.GONE);
						if(O2OUtils.checkResponse(DistrictServiceActivity.this, response)){
							if(response.data!=null && response.data.size()>0){
								no_smile_layout.setVisibility(View.GONE);
								// The names are copied in response order, so the dialog's index
								// "which" maps straight back to response.data.get(which).
								List<String> liststr = new ArrayList<String>();
								for(int i=0; i<response.data.size(); i++){
									liststr.add(response.data.get(i).name);
								}
								new DialogUtils.Builder(DistrictServiceActivity.this)
								.dialogEnum(DialogUtils.DialogEnum.LIST)
								.dialogList(liststr)
								.onSelectItemListener(new DialogUtils.Builder.ListStringOnchickListener() {
									
									@Override
									public void onSelectItem(int which) {
										// Entering selected mode: the input is made non-focusable,
										// and the search and location buttons are hidden, until
										// back is pressed.
										sellerInfo=response.data.get(which);
										seaech_text.setVisibility(View.GONE);
										seaech_edi.setFocusable(false);
										title_right.setClickable(false);
										seaech_edi.setText(sellerInfo.name);
										isok=true;
										mPage=1;
										ico_fork_image.setVisibility(View.GONE);
										title_right.setVisibility(View.GONE);
										seaech_text_layout.setBackgroundResource(R.color.white);
										search_gray_image.setVisibility(View.GONE);
										staffLoadData(sellerInfo,true);
									}
								})
								.build().show();
							}else{
								// When no district matches, the grid is cleared and the no-result
								// layout is shown in place of a list dialog.
								gridview_head_layout.setVisibility(View.GONE);
								mAdapter.cleanList();
								mAdapter.notifyDataSetChanged();
								no_smile_layout.setVisibility(View.VISIBLE);
								DialogUtils.closeDialog();
							}
						}
						CustomDialogFragment.dismissDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CustomDialogFragment.dismissDialog();
						ToastUtils.show(DistrictServiceActivity.this,
								R.string.msg_error);
					}
				});
}
	
	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
			int position, long paramLong) {
		if (!O2OUtils.isLogin(getApplicationContext())) {
			startActivity(new Intent(getApplicationContext(),
					LoginQuikActivity.class));
			return;
		} else {
			if (mAdapter != null) {
				Intent intentApp = new Intent(DistrictServiceActivity.this, AppointTimeSelectActivity.class);
				// position indexes the adapter's list, so it stays in step with what the grid
				// shows.
				intentApp.putExtra("staffId",mAdapter.getList().get(position).id);
				intentApp.putExtra("address",seaech_edi.getText().toString());
				// 洗车不选时长："0" 小时即按服务本身的时长排时间
				intentApp.putExtra("page", "0");
				if(goodId!=null){
					intentApp.putExtra("goodsId",goodId);
				}
				// sellerDistrict_id is set only by staffLoadData, so it is null until staff have
				// been loaded for a district.
				if(sellerDistrict_id!=null){
					intentApp.putExtra("sellerDistrictid",sellerDistrict_id);
				}
				startActivityForResult(intentApp, APPOINT_TIME);
			}
		}
	}

	/**
	 * 选好时间后去下单
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requires the request code, RESULT_OK and non-null data; a cancelled time selection does
		// nothing.
		if (requestCode == APPOINT_TIME && resultCode == RESULT_OK && data != null) {
			Intent intentOrder = new Intent(this, PlaceOrderActivity.class);
			// All extras from time selection are copied first. The address and district id are
			// then added or replaced by this screen's values.
			intentOrder.putExtras(data);
			intentOrder.putExtra("address", seaech_edi.getText().toString());
			intentOrder.putExtra("sellerDistrictid", sellerDistrict_id);
			// "day" is read as seconds, with 0 used if it is absent. Multiplying by 1000L does the
			// math in long, so 3600 becomes 3600000 ms without int overflow, and that millisecond
			// value is formatted with the "HH:mm" pattern.
			intentOrder.putExtra("result", DateUtil.UTC2GMT("HH:mm", data.getIntExtra("day", 0) * 1000L));
			startActivity(intentOrder);
		}
	}
	
	
	/**
	 * 查询地区内服务人员
	 */
	private void staffLoadData(SellerDistrictInfo info, final boolean clearData) {
		CustomDialogFragment.show(getSupportFragmentManager(),
				R.string.msg_loading, DistrictServiceActivity.class.getName());
		HashMap<String, String> params = new HashMap<String, String>();
		// info must be non-null; its id is both the request key and the value later sent to time
		// selection and order placement.
		params.put("districtId", info.id);
		params.put("page", String.valueOf(mPage));
		// The id is stored when the request is sent, before any response, so it names the district
		// last requested.
		sellerDistrict_id=info.id;
		ApiUtils.post(this, "http://api.example/wap/v1/staff.carlists", params,SellerStaffListResult.class,
				 new Response.Listener<SellerStaffListResult>() {
					@SuppressLint("NewApi")
					@Override
					public void onResponse(final SellerStaffListResult response) {
						if(O2OUtils.checkResponse(DistrictServiceActivity.this, response)){
							mLoadMore=false;
							// A true clearData replaces the grid with this page; false appends
							// this page after the rows already shown.
							if(clearData){
								mAdapter.cleanList();
							}
							if(response.data!=null && response.data.size()>0){
								mAdapter.addList(response.data);
							}
							mAdapter.notifyDataSetChanged();
							// The grid header is shown only while at least one staff member is
							// listed, including after an empty later page.
							if(mAdapter.getCount()>0){
								gridview_head_layout.setVisibility(View.VISIBLE);
							}else{
								gridview_head_layout.setVisibility(View.GONE);
							}
						}
						CustomDialogFragment.dismissDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadMore=false;
						CustomDialogFragment.dismissDialog();
						ToastUtils.show(DistrictServiceActivity.this,
								R.string.msg_error);
					}
				});
}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getRepeatCount() == 0 ignores auto-repeated key events, so holding back does not both
		// leave selected mode and finish the page.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(isok){
				seaech_text.setVisibility(View.VISIBLE);
				seaech_edi.setFocusable(true);
				seaech_edi.setFocusableInTouchMode(true);
				seaech_edi.requestFocus();
				seaech_edi.setText("");
				title_right.setClickable(true);
				mAdapter.cleanList();
				gridview_head_layout.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				smile_layout.setVisibility(View.VISIBLE);
				no_smile_layout.setVisibility(View.GONE);
				search_gray_image.setVisibility(View.VISIBLE);
				isok = false;
				seaech_text_layout.setBackgroundResource(R.drawable.corners_gray_white);
				ico_fork_image.setVisibility(View.VISIBLE);
				title_right.setVisibility(View.VISIBLE);
			}else{
			finish();
			}
			// The press is consumed in both branches, so the default back handling never runs for
			// it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
