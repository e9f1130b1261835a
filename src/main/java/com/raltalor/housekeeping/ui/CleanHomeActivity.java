/*
 * Drives a single order form for a home-cleaning or cleaning-service product, chosen by the
 * "status" extra. It fetches the product's details once, then lets the user fill in the fields by
 * opening picker screens. Each picker returns through onActivityResult under its own request code,
 * 90 to 98. Shared fields such as count, goods, promotion, address and sellerId, plus the text
 * shown in the views, hold the form's state. orderCreate checks those values in a fixed order,
 * posts them, and then goes either to the order detail screen or to payment.
 */
package com.raltalor.housekeeping.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.raltalor.housekeeping.BuildConfig;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.ExtrasInfo;
import com.raltalor.housekeeping.model.Goods;
import com.raltalor.housekeeping.model.OrderInfo;
import com.raltalor.housekeeping.model.UserAddress;
import com.raltalor.housekeeping.model.UserInfo;
import com.raltalor.housekeeping.model.UserPromotion;
import com.raltalor.housekeeping.model.result.GoodsResult;
import com.raltalor.housekeeping.model.result.OrderResultInfo;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.DateUtil;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.json.JSONHelper;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Order-form screen. Views are looked up in init, filled by initData and onActivityResult, and
 * read back when the order is built.
 */
public class CleanHomeActivity extends BaseActivity{
	//布局
	private RelativeLayout contact_information_layout,business_names_layout,remarks_layout,my_coupon_layout,
	report_servcie_dates_layout,service_address_layout,
	cleaning_supplies,consumables_layout,remark_layout;
	/**
	 * Several of these TextViews double as form state: orderCreate and the click handler read
	 * their current text back, so an empty string means the value has not been chosen.
	 */
	private TextView name_tv,tell_number,tell_name,time_long,place_order,realy_price,my_coupon,report_servcie_dates,service_address,
	business_names,remarks,price_type,long_time,ll_longtime_text,ll_longtime_remove,ll_longtime_add,consumables_text,
	remark_text,cleaning_supplies_text;
	public NetworkImageView headportrait;
	private ImageView consumables_image,remark_image,cleaning_supplies_image;
	private LinearLayout head_layout,image_layout;
	//用户实体类
	private UserInfo mUser;
	//商品ID
	private String goodsId;
	//商品
	private Goods goods;
	//代金券
	private UserPromotion promotion;
	//地址
	private UserAddress address;
	//指定服务人员
	private String sellerId;
	//记数--服务时长
	private int count = 1;
	//标题
	private String title; 
	//区分居家打扫还是保洁
	private String serviceType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the form to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.clean_home_layout);
		// The custom title layout is applied after setContentView, and setTitle then looks up
		// title_left, title and title_right inside it.
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.titlebar_image);
		// All three extras may be absent. serviceType must be read before init, because init uses
		// it to decide which sections to hide.
		title = getIntent().getStringExtra("title");
		serviceType = getIntent().getStringExtra("status");
		goodsId = getIntent().getStringExtra("goodsId");
		setTitle();
		// init has to run before initData, because initData and its network callback write into
		// the views that init looks up.
		init();
		initData();
		
	}
	/**
	 * 初始化标题
	 */
	private void setTitle() {
		// The left title button just closes the form; nothing entered is kept.
		findViewById(R.id.title_left).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		// Without a "title" extra, the title view keeps whatever text the layout gives it.
		if(title!=null){
			((TextView)findViewById(R.id.title)).setText(title);
		}
		
		((ImageView)findViewById(R.id.title_right)).setImageDrawable(getResources().getDrawable(R.drawable.ico_servicenotice));
		// The right title button opens the service-notice page in WebViewActivity.
		findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener()
		 {
			
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(CleanHomeActivity.this,WebViewActivity.class);
				       intent.putExtra("url","http://wap.housekeeping.example/More/servicenotice");
				       startActivity(intent);
				}
			});
		
	}
	/**
	 * Binds every view. One CleanOnchick instance per clickable view routes all taps through the
	 * same id switch, so any new clickable view needs both a listener here and a case there.
	 */
	private void init(){
		contact_information_layout = (RelativeLayout) this.findViewById(R.id.contact_information_layout);
		business_names_layout = (RelativeLayout) this.findViewById(R.id.business_names_layout);
		remarks_layout = (RelativeLayout) this.findViewById(R.id.remarks_layout);
		my_coupon_layout = (RelativeLayout) this.findViewById(R.id.my_coupon_layout);
		report_servcie_dates_layout = (RelativeLayout) this.findViewById(R.id.report_servcie_dates_layout);
		cleaning_supplies = (RelativeLayout) this.findViewById(R.id.cleaning_supplies);
		consumables_layout = (RelativeLayout) this.findViewById(R.id.consumables_layout);
		remark_layout =(RelativeLayout) this.findViewById(R.id.remark_layout);
		service_address_layout = (RelativeLayout) this.findViewById(R.id.service_address_layout);
	    tell_number = (TextView) this.findViewById(R.id.tell_number);
		time_long = (TextView) this.findViewById(R.id.time_long);
		place_order = (TextView) this.findViewById(R.id.place_order);
		realy_price = (TextView) this.findViewById(R.id.realy_price);
		report_servcie_dates = (TextView) this.findViewById(R.id.report_servcie_dates);
		business_names = (TextView) this.findViewById(R.id.business_names);
		service_address = (TextView) this.findViewById(R.id.service_address);
		long_time = (TextView) this.findViewById(R.id.long_time);
		tell_name = (TextView) this.findViewById(R.id.tell_name);
		headportrait = (NetworkImageView)this.findViewById(R.id.headportrait);
		ll_longtime_add = (TextView) this.findViewById(R.id.ll_longtime_add);
		ll_longtime_remove = (TextView) this.findViewById(R.id.ll_longtime_remove);
		name_tv = (TextView) this.findViewById(R.id.name_tv);
		consumables_text =(TextView) this.findViewById(R.id.consumables_text);
		consumables_image =(ImageView) this.findViewById(R.id.consumables_image);
		remark_image =(ImageView) this.findViewById(R.id.remark_image);
		cleaning_supplies_image =(ImageView) this.findViewById(R.id.cleaning_supplies_image);
		remarks = (TextView) this.findViewById(R.id.remarks);
		head_layout = (LinearLayout) this.findViewById(R.id.head_layout);
		price_type = (TextView) this.findViewById(R.id.price_type);
		my_coupon = (TextView) this.findViewById(R.id.my_coupon);
		cleaning_supplies_text =(TextView)this.findViewById(R.id.cleaning_supplies_text) ;
		remark_text =(TextView) this.findViewById(R.id.remark_text);
		ll_longtime_text =(TextView) this.findViewById(R.id.ll_longtime_text); 
		image_layout =(LinearLayout) this.findViewById(R.id.image_layout);
		contact_information_layout.setOnClickListener(new CleanOnchick());
		remarks_layout.setOnClickListener(new CleanOnchick());
		consumables_layout.setOnClickListener(new CleanOnchick());
		cleaning_supplies.setOnClickListener(new CleanOnchick());
		remark_layout.setOnClickListener(new CleanOnchick());
		ll_longtime_remove.setOnClickListener(new CleanOnchick());
		ll_longtime_add.setOnClickListener(new CleanOnchick());
		business_names_layout.setOnClickListener(new CleanOnchick());
		head_layout.setOnClickListener(new CleanOnchick());
		report_servcie_dates_layout.setOnClickListener(new CleanOnchick());
		service_address_layout.setOnClickListener(new CleanOnchick());
		my_coupon_layout.setOnClickListener(new CleanOnchick());
		place_order.setOnClickListener(new CleanOnchick());
		//区分居家打扫还是保洁
		if("clean".equals(serviceType)){
			remarks_layout.setVisibility(View.GONE);
		}else{
			image_layout.setVisibility(View.GONE);
		}
		//区分不同应用版本
		if(BuildConfig.isXiuge){
			consumables_layout.setVisibility(View.GONE);
		}else{
			consumables_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Pre-fills the contact from the stored UserInfo, shows the starting count of 1, and fetches
	 * the product details for goodsId.
	 */
	private void initData(){
		mUser = PreferenceUtils.getObject(this, UserInfo.class);
		if(mUser!=null){
			initUser(mUser);
		}
		
		ll_longtime_text.setText(""+count);
		
		// Without a network, only a toast is shown and goods stays null, which disables the
		// duration buttons, showPrice and orderCreate.
		if(NetworkUtils.isNetworkAvaiable(this)){
			CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading,ReportActivity.class.getName());
			// The loading dialog is dismissed in both the success and the error callback, so it
			// cannot stay open after the request ends.
			ApiUtils.post(getApplicationContext(),"http://api.housekeeping.example/wap/v1/goods.detail",getRequestParams(),GoodsResult.class,new Response.Listener<GoodsResult>() {
	
				@Override
				public void onResponse(GoodsResult response) {
					CustomDialogFragment.dismissDialog();
					// Nothing is updated unless O2OUtils.checkResponse accepts the response; goods
					// stays null until then.
					if(O2OUtils.checkResponse(getApplicationContext(), response)){
						goods = response.data;
						if(goods.name != null)
							name_tv.setText(goods.name);
						price_type.setText("计价方式："+goods.price+"元/次");
						// goods.price is parsed as a double, so "50" shows as "￥50.0元"; the span
						// greys only the last character, "元".
						String pricestr = "￥"+Double.valueOf(goods.price)+"元";
						SpannableStringBuilder styleprice = new SpannableStringBuilder(pricestr);
						styleprice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text)),
				                styleprice.length()-1, styleprice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						realy_price.setText(styleprice);
						// goods.duration is in seconds and is divided with integer division: 7200
						// gives 2, and 5400 gives 1.
						long_time.setText(getString(R.string.report_servcie_date,(goods.duration/3600)+"小时/次"));
						SpannableStringBuilder style = new SpannableStringBuilder((goods.duration/3600)+"小时");
						// Greys the two trailing characters "小时", leaving the number in the
						// default colour.
						style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text)),
				                style.length()-2, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						time_long.setText(style);
						headportrait.setDefaultImageResId(R.drawable.nologin_portrait);
						headportrait.setErrorImageResId(R.drawable.nologin_portrait);
						if(!TextUtils.isEmpty(goods.image)){
							headportrait.setImageUrl(goods.image,RequestManager.getImageLoader());
						}else{
							// With no image URL, an empty URL is passed so the NetworkImageView
							// shows its default portrait.
							headportrait.setImageUrl("",RequestManager.getImageLoader());
						}
					}
				}
			}, new Response.ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError error) {
					// A failed load only closes the dialog and shows no message; goods stays null.
					CustomDialogFragment.dismissDialog();
					
				}
			});
		}else{
			ToastUtils.show(CleanHomeActivity.this, R.string.msg_error_network);
		}
	}

	/**
	 * Only non-null name and mobile overwrite the contact views; otherwise they keep their layout
	 * text.
	 */
	private void initUser(UserInfo user) {
		if(user.name != null){
			tell_name.setText(user.name);
		}
		if(user.mobile != null){
			tell_number.setText(user.mobile);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Each branch acts only on RESULT_OK, so a cancelled picker leaves the form unchanged. The
		// request codes here must match those passed to startActivityForResult in CleanOnchick.
		if(98 == requestCode && resultCode == Activity.RESULT_OK){  //联系方式
			if(data!= null){
				 tell_name.setText(data.getStringExtra("personname"));
				 tell_number.setText(data.getStringExtra("mobile"));
			}
		}else if(97 == requestCode && resultCode == Activity.RESULT_OK){  //居家打扫备注
			if(data!= null){
				remarks.setText(data.getStringExtra("data"));
			}
		}else if(96 == requestCode && resultCode == Activity.RESULT_OK){  //消耗用品
			if(data!= null){
				// The picker returns 1 or 2 in "data". Any other value, including the default 0
				// when the extra is absent, leaves the row as it was.
				if(1== data.getIntExtra("data",0)){
					consumables_text.setText(R.string.my_ready);
					consumables_image.setImageResource(R.drawable.ico_chick_server);
					consumables_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.server_orange_bg));
				}else if(2== data.getIntExtra("data",0)){
					consumables_text.setText(R.string.his_ready);
					consumables_image.setImageResource(R.drawable.ico_chick_server);
					consumables_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.server_orange_bg));
				}
			}
		}else if(95 == requestCode && resultCode == Activity.RESULT_OK){  //清洁用品
			if(data!= null){
				if(1== data.getIntExtra("data",0)){
					cleaning_supplies_text.setText(R.string.my_ready);
					cleaning_supplies_image.setImageResource(R.drawable.ico_chick_server);
					cleaning_supplies.setBackgroundDrawable(getResources().getDrawable(R.drawable.server_orange_bg));
				}else if(2== data.getIntExtra("data",0)){
					cleaning_supplies_text.setText(R.string.his_ready);
					cleaning_supplies_image.setImageResource(R.drawable.ico_chick_server);
					cleaning_supplies.setBackgroundDrawable(getResources().getDrawable(R.drawable.server_orange_bg));
				}
			}
		}else if(94 == requestCode && resultCode == Activity.RESULT_OK){  //保洁备注
			if(data!= null){
				remark_image.setImageResource(R.drawable.ico_chick_server);
				remark_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.server_orange_bg));
				remark_text.setText(data.getStringExtra("data"));
			}
		}else if(93 == requestCode && resultCode == Activity.RESULT_OK){  //指定服务人员
			// A returned name and sellerId select a staff member. An OK result with no Intent
			// clears the choice, so orderCreate sends staffId "0".
			if(data!= null){
				String name = data.getStringExtra("name");
				sellerId = data.getStringExtra("sellerId");
				if(name != null){
					business_names.setText(name);
				}
			}else{
				sellerId = null;
				business_names.setText("");
			}
			
		}else if(92 == requestCode && resultCode == Activity.RESULT_OK){  //平台派单时间
			if(data != null){
				// "day" holds epoch seconds; 0 or less, or an absent extra, clears the appointment
				// text.
				int day = data.getIntExtra("day", 0);
				if(day >0){
					// Long.valueOf(day)*1000 multiplies as a long, so a value like 1,700,000,000
					// seconds does not overflow int when turned into milliseconds. The formatted
					// text is what orderCreate later sends as appointTime.
					report_servcie_dates.setText(DateUtil.UTC2GMT("yyyy-MM-dd HH:mm",Long.valueOf(day)*1000));
				}else{
					report_servcie_dates.setText("");
				}
			}
		}else if(91 == requestCode && resultCode == Activity.RESULT_OK){  //地址选择
			if(data != null){
				// The address object is kept, not just its text, because its mapPoint is needed
				// later by the staff picker and by orderCreate.
				address = (UserAddress)data.getParcelableExtra("data");
				if(address != null){
					service_address.setText(address.address);
				}
			}
		}else if(90 == requestCode && resultCode == Activity.RESULT_OK){  //代金券
			if(data != null){
				promotion = (UserPromotion)data.getParcelableExtra("data");
				if(promotion != null && promotion.promotion !=null){
					// Shows the coupon amount with its trailing "元" greyed.
					SpannableStringBuilder style = new SpannableStringBuilder(promotion.promotion.money+"元");
					style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text)),
			                style.length()-1, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					my_coupon.setText(style);
				}
			}else{
				// An OK result with no Intent removes the coupon, and the showPrice call below
				// then restores the undiscounted total.
				promotion = null;
				my_coupon.setText("");
			}
			showPrice();
		}
	}

	/**
	 * 显示价格：单价×时长，减去所选代金券
	 */
	private void showPrice() {
		if(goods == null || "".equals(goods.price)) return;
		String pricestr ;
		if(promotion != null && promotion.promotion != null){
			 pricestr = "￥"+String.valueOf((Double.valueOf(goods.price)*count) - Double.valueOf(promotion.promotion.getMoney()))+"元";
		}else{
			 pricestr = "￥"+String.valueOf(Double.valueOf(goods.price)*count)+"元";
		}
		SpannableStringBuilder styleprice = new SpannableStringBuilder(pricestr);
		styleprice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text)),
                styleprice.length()-1, styleprice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		realy_price.setText(styleprice);
	}

	/**
	 * Dispatches every form tap by view id. It holds no state, so separate instances behave alike.
	 */
	class CleanOnchick implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.contact_information_layout:    //联系人
				 Intent uIntent = new Intent(CleanHomeActivity.this,ContactInformationActivity.class);
				   uIntent.putExtra("personname", tell_name.getText().toString());
				   uIntent.putExtra("mobile",tell_number.getText().toString());
				   startActivityForResult(uIntent, 98);
				 break;
			case R.id.report_servcie_dates_layout:   //平台派单时间
				 Intent aIntent = new Intent(CleanHomeActivity.this,AppointTimeSelectActivity.class);
				 if(sellerId!= null){
					 // sellerId is parsed as an Integer here, so it must be a numeric string.
					 aIntent.putExtra("staffId", Integer.valueOf(sellerId));
				 }
				 aIntent.putExtra("goodsId", goodsId);
				 // "page" carries the total hours, for example 7200/3600*3 = 6. Before goods
				 // loads, the shown count is sent instead.
				 aIntent.putExtra("page", goods != null ? String.valueOf(goods.duration / 3600 * count) : ll_longtime_text.getText().toString());//服务总时长（小时）
				 startActivityForResult(aIntent, 92);
				break;
			case R.id.service_address_layout:  //服务地址
				Intent addIntent = new Intent(CleanHomeActivity.this,AddressListActivity.class);
				 startActivityForResult(addIntent, 91);
				break;
			case R.id.business_names_layout:  //指定服务人员
				Intent dIntent = new Intent(CleanHomeActivity.this,DesignatedPersonnelActivity.class);
				dIntent.putExtra("goodsId", goodsId);
				// The chosen time and the address map point are passed only when present, so the
				// staff picker gets whatever the form already has.
				if(!"".equals(report_servcie_dates.getText().toString())){
					dIntent.putExtra("appointTime",report_servcie_dates.getText().toString());
				}
				if(address != null && address.mapPoint !=null && !"".equals(address.mapPoint.toString())){
					dIntent.putExtra("address",address.mapPoint.toString());
				}
				startActivityForResult(dIntent, 93);
				break;
			case R.id.remarks_layout:  //居家打扫备注
				Intent rIntent = new Intent(CleanHomeActivity.this,RemarksActivity.class);
				rIntent.putExtra("data", remarks.getText().toString());
				startActivityForResult(rIntent, 97);
				break;
			case R.id.consumables_layout:  //消耗用品
				Intent cIntent1 = new Intent(CleanHomeActivity.this,ConsumablesActivity.class);
				// The same ConsumablesActivity serves both rows; only the "data" label and the
				// request code, 96 or 95, tell the results apart.
				cIntent1.putExtra("data",getResources().getString(R.string.consumables));
				startActivityForResult(cIntent1, 96);
				break;
			case R.id.cleaning_supplies:  //清洁用品
				Intent cIntent2 = new Intent(CleanHomeActivity.this,ConsumablesActivity.class);
				cIntent2.putExtra("data",getResources().getString(R.string.cleaning_supplies));
				startActivityForResult(cIntent2, 95);
				break;
			case R.id.remark_layout:  //保洁备注
				Intent cIntent3 = new Intent(CleanHomeActivity.this,RemarksActivity.class);
				cIntent3.putExtra("data",remark_text.getText().toString());
				startActivityForResult(cIntent3, 94);
				break;
			case R.id.my_coupon_layout:  //代金券
				Intent vIntent = new Intent(CleanHomeActivity.this,VoucherActivity.class);
				startActivityForResult(vIntent, 90);
				break;
			case R.id.ll_longtime_add:
				// Count is kept within 1..6 by these two cases and only changes once goods has
				// loaded. Each step updates the shown hours (duration hours × count) and the
				// price.
				if(count < 6 && goods != null)
				{
					count++;
					ll_longtime_text.setText(""+count);
					SpannableStringBuilder style = new SpannableStringBuilder((goods.duration/3600 * count)+"小时");
					style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text)),
			                style.length()-2, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					time_long.setText(style);
					showPrice();
				}
				break;
			case R.id.ll_longtime_remove:
				if(count > 1 && goods != null)
				{
					count--;
					ll_longtime_text.setText(""+count);
					// The plain text set here is replaced by the styled text a few lines below.
					time_long.setText(count+"小时");
					SpannableStringBuilder style = new SpannableStringBuilder((goods.duration/3600 * count)+"小时");
					style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_text)),
			                style.length()-2, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					time_long.setText(style);
					showPrice();
				}

				break;
			case R.id.head_layout:
				// Opens the product's page only once goods has loaded with a positive id.
				if(goods != null && goods.id >0){
					Intent intent =new Intent();
					intent.setClass(CleanHomeActivity.this, WebViewActivity.class);
					intent.putExtra("url", goods.url);
					startActivity(intent);
				}
				
				break;
			case R.id.place_order:
				orderCreate();
				break;
			}
			
		}
		
	}

	/**
	 * 商品详情请求参数
	 */
	private Map<String,String> getRequestParams(){
		// The detail request carries just goodsId, which may be null if the extra was absent.
		Map<String,String> map = new HashMap<String,String>();
		map.put("goodsId", goodsId);
		return map;
	}
	
	/**
	 * Builds and posts the order. The checks run in order (name, time, mobile, address, map
	 * point), and the first empty value shows its toast and sends nothing.
	 */
	private void orderCreate(){
		if(goods == null) return;
		Map<Object,Object> map = new HashMap<Object,Object>();
	    map.put("goodsId", goodsId);
	    // Duration is sent in seconds as count × goods.duration: 3 × 7200 gives "21600".
	    map.put("duration",""+count*goods.duration);//服务时长
	    // "0" marks no chosen staff member and no coupon.
	    if(sellerId != null){
	    	map.put("staffId", sellerId);
	     }else{
	    	map.put("staffId", "0");
	     }
	    if(promotion != null){
	       map.put("promotionSn", promotion.sn);
	     }else{
	        map.put("promotionSn", "0");
	     }
	    if(!"".equals(tell_name.getText().toString())){
	    	map.put("userName", tell_name.getText().toString());//服务人姓名
	     }else{
	    	 ToastUtils.show(CleanHomeActivity.this, R.string.not_name);
	    	 return ;
	     }
	    if(!"".equals(report_servcie_dates.getText().toString())){
	    	map.put("appointTime", report_servcie_dates.getText().toString());//派单时间 
	     }else{
	    	 ToastUtils.show(CleanHomeActivity.this, R.string.not_time);
	    	 return ;
	     }
	    if(!"".equals(tell_number.getText().toString())){
	    	map.put("mobile", tell_number.getText().toString());//电话号码
	     }else{
	    	 ToastUtils.show(CleanHomeActivity.this, R.string.not_mobil);
	    	 return ;
	     }
	    if(!"".equals(service_address.getText().toString())){
	    	map.put("address",service_address.getText().toString());
	     }else{
	    	 ToastUtils.show(CleanHomeActivity.this, R.string.not_address);
	    	 return ;
	     }
	    // The address text alone is not enough; a map point is required, and it comes only from an
	    // address picked through the address picker.
	    if(address != null && address.mapPoint !=null){
	    	map.put("mapPoint",address.mapPoint.toString());
	    }else{ 
	    	ToastUtils.show(CleanHomeActivity.this, R.string.not_mappoint);
	   	 return ;
	    }
	    
	    // For any service type other than "clean", only the home-cleaning remark is sent. For
	    // "clean", the cleaning remark goes with an extras JSON holding the labels shown on the
	    // supplies and consumables rows.
	    if(!"clean".equals(serviceType)){
	    	map.put("remark",remarks.getText().toString());//居家打扫
	    }else{
	    	ExtrasInfo extras = new ExtrasInfo();
	    	extras.setCleaning(cleaning_supplies_text.getText().toString());//是否需要客户提供清洁用品
	    	extras.setConsumables(consumables_text.getText().toString());//是否需要消耗品
	    	map.put("remark",remark_text.getText().toString());//保洁备注
	    	map.put("extras",JSONHelper.toJSON(extras));  //"需要" 明细 
	    }
	    if(NetworkUtils.isNetworkAvaiable(this)){
	    	CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading,ReportActivity.class.getName());
			ApiUtils.post(getApplicationContext(),"https://api.housekeeping.example/wap/v1/order.create",map,OrderResultInfo.class, new Listener<OrderResultInfo>() {
	
				@Override
				public void onResponse(OrderResultInfo response) {
					CustomDialogFragment.dismissDialog();
					if(O2OUtils.checkResponse(CleanHomeActivity.this, response)){
						// A payStatus of 1 means no payment step is needed, so the order detail
						// opens directly. Any other result goes to the payment screen.
						if(response.data != null && response.data.payStatus == 1){
							ToastUtils.show(CleanHomeActivity.this, R.string.msg_success_pay);
							Intent intenta = new Intent(CleanHomeActivity.this,OrderDetailActivity.class);
							intenta.putExtra("id",response.data.id);
							startActivity(intenta);
							finishActivity();
						}else{
							goPay(response.data);
						}
					}
				}
			},new ErrorListener() {
	
				@Override
				public void onErrorResponse(VolleyError error) {
					CustomDialogFragment.dismissDialog();
					// Unlike the product load, a failed order request shows an error toast.
					ToastUtils.show(CleanHomeActivity.this, R.string.msg_error);
				}
			});
	    }else{
	    	ToastUtils.show(this, R.string.msg_error_network);
	    }
	}
	/**
	 * 转到支付页面
	 */
	private void goPay(OrderInfo data) {
		 // The order is handed over as the "data" extra. OrderInfo must therefore be Parcelable or
		 // Serializable for this putExtra overload to compile.
		 Intent pIntent = new Intent(CleanHomeActivity.this,PayMoneyActivity.class);
		 pIntent.putExtra("data",data);
		 startActivity(pIntent);
		 // Closing the form means Back from payment does not return to a form that has already
		 // been submitted.
		 finish();
	}
	
	
}
