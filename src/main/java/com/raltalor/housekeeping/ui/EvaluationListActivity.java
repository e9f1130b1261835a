/*
 * Shows one staff member's details above a tabbed list of their evaluations, with a title-bar
 * toggle to collect the staff member and a button that returns them to the calling screen.
 * onCreate reads goodsId and staffId from the intent, then setTitle and initView build the views.
 * initView hands both ids to the pager adapter and posts a detail request. Its response fills the
 * header, the tab titles and the collect state, and it reveals the collect icon and sets the
 * select button's visibility. The select button works only after that response has supplied a
 * non-empty name.
 */
package com.raltalor.housekeeping.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.viewpagerindicator.TabPageIndicator;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.adapter.TabEvaluationListFragmentPagerAdapter;
import com.raltalor.housekeeping.model.Collect;
import com.raltalor.housekeeping.model.LocalUserInfo;
import com.raltalor.housekeeping.model.result.BaseResult;
import com.raltalor.housekeeping.model.result.SellerStaffResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;

import java.util.HashMap;

public class EvaluationListActivity extends BaseActivity {
	private TabPageIndicator mIndicator;
	private ViewPager mViewPager;
	private TabEvaluationListFragmentPagerAdapter mAdapter;
	private String goodsId;
	private String staffId;
	private NetworkImageView image;
	private ImageView sex_image;
	private TextView tv_name;
	private TextView year_text;
	/**
	 * Set only from a non-empty name in the detail response; while it is null, the select button
	 * does nothing.
	 */
	private String name;
	private TextView person_type_bt,person_count;
	private ImageView title_right;
	private Collect collect;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 锁定竖屏状态
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.personnel_details_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar_image);
		goodsId=getIntent().getStringExtra("goodsId");
		staffId=getIntent().getStringExtra("staffId");
		setTitle();
		initView();
	}

	private void setTitle() {
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText(R.string.designated_personnel);
		title_right =(ImageView) findViewById(R.id.title_right);
		// Hidden until the detail response sets isCollection, so the toggle can only run once the
		// collect state has loaded.
		title_right.setVisibility(View.GONE);
		title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCollection();
			}
		});
	}
	/**
	 * Mirrors the icon currently shown, and decides whether the next tap sends the delete or the
	 * create request.
	 */
	private boolean isCollection=false;
	/**
	 * The flag and icon are flipped before the request is sent; the success body is ignored, and
	 * an error only shows a toast.
	 */
	private void toggleCollection() {
		String url="";
		if(isCollection){
			title_right.setImageDrawable(getResources().getDrawable(R.drawable.ico_notcollection));
			isCollection=false;
			url="https://api.service.example/wap/v1/collect.staff.delete";
		}else{
			isCollection=true;
			title_right.setImageDrawable(getResources().getDrawable(R.drawable.ico_collection));
			url="https://api.service.example/wap/v1/collect.staff.create";
		}

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("staffId",String.valueOf(staffId));
		ApiUtils.post(this, url, data, BaseResult.class, new Response.Listener<BaseResult>() {
			@Override
			public void onResponse(BaseResult response) {

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.show(EvaluationListActivity.this,R.string.msg_error);
			}
		});
	}
	protected void initView() {
		image= (NetworkImageView) findViewById(R.id.iv_head);
		year_text=(TextView) findViewById(R.id.year_text);
		tv_name=(TextView) findViewById(R.id.tv_name);
		person_type_bt=(TextView) findViewById(R.id.person_type_bt);
		person_count=(TextView) findViewById(R.id.person_count);
		sex_image=(ImageView) findViewById(R.id.sex_image);
		image.setDefaultImageResId(R.drawable.nologin_portrait);
		image.setErrorImageResId(R.drawable.nologin_portrait);
		LocalUserInfo userInfo = PreferenceUtils.getObject(EvaluationListActivity.this,LocalUserInfo.class);

		mIndicator = (TabPageIndicator)mViewFinder.find(R.id.indicator);
		mViewPager = (ViewPager)mViewFinder.find(R.id.viewpager);
		// Both ids go to the pager adapter, which builds the evaluation tabs.
		mAdapter = new TabEvaluationListFragmentPagerAdapter(getSupportFragmentManager(),goodsId,staffId);
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
		person_type_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent InfoIntent = new Intent();

				// name is null until the detail response arrives, so an early tap neither sets a
				// result nor finishes.
				if(name!=null){
					InfoIntent.putExtra("name", name);
					InfoIntent.putExtra("sellerId", staffId);
					// The staff id goes back under the key sellerId, together with the display
					// name.
					setResult(Activity.RESULT_OK, InfoIntent);
					finish();
				}
			}
		});

		HashMap<String,String> data = new HashMap<String,String>();
		data.put("goodsId", goodsId);
		data.put("staffId", String.valueOf(staffId));
		ApiUtils.post(this, "https://api.service.example/wap/v1/staff.detail", data, SellerStaffResult.class, new Response.Listener<SellerStaffResult>() {

			@Override
			public void onResponse(SellerStaffResult response) {

				// A response that fails checkResponse leaves the header, the icon and the tab
				// titles unchanged.
				if(O2OUtils.checkResponse(EvaluationListActivity.this,response)) {
					if(response.data!=null){
						image.setImageUrl(response.data.avatar, RequestManager.getImageLoader());

						if(!TextUtils.isEmpty(response.data.name)){
							name=response.data.name;
							tv_name.setText(response.data.name);
						}else{
							tv_name.setText("");
						}
						// A sex value of 1 picks one drawable; any other value, including 0, picks
						// the other.
						if(response.data.sex==1){
							sex_image.setImageResource(R.drawable.sex_boys);
						}else{
							sex_image.setImageResource(R.drawable.sex_giles);
						}
						year_text.setText(response.data.age + "岁");

						// A value of 0 hides the select button; any other value shows it.
						if(response.data.isCanService ==0){
							person_type_bt.setVisibility(View.GONE);
						}else{
							person_type_bt.setVisibility(View.VISIBLE);

						}
						// A non-null collect object means the staff member is already collected;
						// either way the icon now becomes visible.
						if(response.data.collect != null){
							title_right.setVisibility(View.VISIBLE);
							title_right.setImageDrawable(getResources().getDrawable(R.drawable.ico_collection));
							isCollection=true;
						}else{
							title_right.setVisibility(View.VISIBLE);
							title_right.setImageDrawable(getResources().getDrawable(R.drawable.ico_notcollection));
							isCollection=false;
						}
					}

					// Tab titles and the order count are only updated when extend is present, so a
					// response without it keeps the previous text.
					if(response.data!=null && response.data.extend!=null){
						if(response.data.extend != null){

							person_count.setText("接单次数"+response.data.extend.orderCount+"次");
						}else{
							person_count.setText("接单次数0次");
						}
						// The titles run in tab order: all, good, neutral and bad, each followed
						// by its count, for example 好评12.
						mAdapter.setTitles(new String[] {"全部"+response.data.extend.commentTotalCount,"好评"+response.data.extend.commentGoodCount,"中评"+response.data.extend.commentNeutralCount,"差评"+response.data.extend.commentBadCount });
						// The indicator builds its tabs from the adapter titles, so it must be
						// told to redraw after setTitles.
						mIndicator.notifyDataSetChanged();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.show(EvaluationListActivity.this, R.string.msg_error);
			}
		});
	}
}
