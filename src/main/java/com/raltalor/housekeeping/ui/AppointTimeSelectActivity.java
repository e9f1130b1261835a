/*
 * Shows a popup for picking an appointment day and hour for a staff member and returns the choice
 * to the caller. onCreate reads the staff, goods and hour-count extras, and then initView wires
 * the views and calls loadData. loadData posts those values and stores the returned day list in
 * mAppointDayList. initDateState labels the four day radio buttons from that list, and
 * initViewData fills the hour grid for the checked day. A tap on a free hour marks it as the only
 * selected item, and OK returns that hour's time under "day".
 */
package com.raltalor.housekeeping.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.adapter.AppointTimeAdapter;
import com.raltalor.housekeeping.model.SellerAppointDay;
import com.raltalor.housekeeping.model.SellerAppointHour;
import com.raltalor.housekeeping.model.result.SellerAppointDayResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppointTimeSelectActivity extends FragmentActivity implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
		RadioGroup.OnCheckedChangeListener {

	private AppointTimeAdapter mAdapter;
	private RadioGroup mRadioGroup;
	private GridView mGridView;
	private Button button_ok;
	private Button button_cancel;
	private LinearLayout bt_layout;
	private List<SellerAppointDay> mAppointDayList;
	private int mStaffId;
	private String mGoodsId;
	private String mHours;
	private int mDuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_appoint_time);

		// A missing staffId becomes 0, and the "page" extra holds the appointment length in hours
		// that loadData converts to seconds.
		mStaffId = getIntent().getIntExtra("staffId", 0);
		mGoodsId = getIntent().getStringExtra("goodsId");
		mHours = getIntent().getStringExtra("page");
		initView();
	}

	protected void initView() {
		// Touching the container finishes the activity through onTouch, so a tap on the backdrop
		// closes the popup.
		findViewById(R.id.fl_container).setOnTouchListener(this);
		mGridView = (GridView) findViewById(R.id.gv_times);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		button_ok = (Button) findViewById(R.id.button_ok);
		bt_layout = (LinearLayout) findViewById(R.id.bt_layout);

		// The adapter starts empty and is filled only after the day list arrives.
		mAdapter = new AppointTimeAdapter(this, new ArrayList<SellerAppointHour>());
		mGridView.setAdapter(mAdapter);

		mGridView.setOnItemClickListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.rg_order_date);
		mRadioGroup.setOnCheckedChangeListener(this);

		loadData();

		// A clickable button bar consumes its own taps, so they do not fall through to views
		// beneath it.
		bt_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("staffId", mStaffId);
				if (mGoodsId != null) {
					data.putExtra("goodsId", mGoodsId);
				}
				int time = 0;
				// Scans every hour and keeps the time of the last one flagged isOk; onItemClick
				// leaves at most one flagged, so that is the user's pick.
				for (int i = 0; i < mAdapter.getCount(); i++) {
					if (mAdapter.getmDatas().get(i).isOk) {
						time = mAdapter.getmDatas().get(i).time;
					}
				}
				// A time of 0 means nothing was picked, so the activity stays open and shows a
				// hint.
				if (time > 0) {
					data.putExtra("day", time);
					setResult(Activity.RESULT_OK, data);
					finish();
				} else {
					ToastUtils.show(AppointTimeSelectActivity.this, R.string.please_chick_time);
				}
			}
		});
	}

	protected void initDateState() {
		// Needs at least four days because all four buttons are labelled; with fewer days, the
		// labels are left as the layout sets them.
		if (mAppointDayList != null && mAppointDayList.size() >= 4) {
			RadioButton rb;
			rb = (RadioButton) findViewById(R.id.rb_1);
			rb.setText(Html.fromHtml(formatState("今天",
					mAppointDayList.get(0).isDusy)));
			rb = (RadioButton) findViewById(R.id.rb_2);
			rb.setText(Html.fromHtml(formatState("明天",
					mAppointDayList.get(1).isDusy)));
			rb = (RadioButton) findViewById(R.id.rb_3);
			rb.setText(Html.fromHtml(formatState("后天",
					mAppointDayList.get(2).isDusy)));
			rb = (RadioButton) findViewById(R.id.rb_4);
			rb.setText(Html.fromHtml(formatState(
					mAppointDayList.get(3).day,
					mAppointDayList.get(3).isDusy)));
		}
	}

	/**
	 * A busy day gets a plain suffix, and a free day gets its suffix wrapped in a coloured font
	 * tag that Html.fromHtml renders.
	 */
	protected String formatState(String day, boolean isBusy) {
		String value;
		if (isBusy) {
			value = day + "（忙）";
		} else {
			value = day + "<font color=\"#08c995\">（闲）</font>";
		}
		return value;
	}

	protected void initViewData() {
		// If no button is checked, the id matches no case and index stays 0, so the first day is
		// shown.
		int resId = mRadioGroup.getCheckedRadioButtonId();
		int index = 0;

		// Clearing first makes a day switch replace the grid contents instead of adding to them.
		mAdapter.clear();
		switch (resId) {
		case R.id.rb_1:
			index = 0;
			break;
		case R.id.rb_2:
			index = 1;
			break;
		case R.id.rb_3:
			index = 2;
			break;
		case R.id.rb_4:
			index = 3;
			break;
		}

		// The size check keeps get(index) in range, for example index 3 needs at least four days.
		if (mAppointDayList != null && mAppointDayList.size() >= index + 1) {
			mAdapter.addAll(mAppointDayList.get(index).hours);
			findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
		}
	}

	protected void loadData() {
		CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading,
				AppointTimeSelectActivity.class.getName());
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("staffId", String.valueOf(mStaffId));
		// The hours are sent as seconds, so a "page" of "2" is sent as 7200.
		data.put("duration",""+Integer.valueOf(mHours)*3600);
		data.put("goodsId",mGoodsId);

		ApiUtils.post(this, "http://api.service.example/wap/v1/goods.appointday", data,
				SellerAppointDayResult.class,
				new Response.Listener<SellerAppointDayResult>() {
					@SuppressLint("NewApi")
					public void onResponse(SellerAppointDayResult response) {
						// When the response passes the check, the days are stored before labelling
						// and filling the grid, since both read mAppointDayList.
						if (O2OUtils
								.checkResponse(
										AppointTimeSelectActivity.this,
										response)) {
							mAppointDayList = response.data;
							initDateState();
							initViewData();
							bt_layout.setVisibility(View.VISIBLE);
						} else {
							ToastUtils.show(getApplicationContext(), R.string.common_not_more);
						}
						// The loading dialog is dismissed on both the success and failure
						// branches, and also in the error listener.
						CustomDialogFragment.dismissDialog();
					};
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						CustomDialogFragment.dismissDialog();
						ToastUtils.show(getApplicationContext(), R.string.msg_error);
					};
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel:

			break;
		case R.id.button_ok:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Any touch event on the container closes the popup, and returning true consumes it.
		finish();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only hours with appointStatus 1 can be chosen. All flags are cleared before one is set,
		// so exactly one hour stays selected.
		if (mAdapter.getItem(position).appointStatus == 1) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				mAdapter.getItem(i).isOk = false;
			}
			mAdapter.getItem(position).isOk = true;
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Rebuilds the hour grid for the newly checked day.
		initViewData();

	}
}
