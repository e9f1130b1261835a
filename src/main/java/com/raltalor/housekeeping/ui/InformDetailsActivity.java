/*
 * Displays one message passed in through intent extras: its title, its HTML content rendered as
 * styled text, and its send date.
 */
package com.raltalor.housekeeping.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltalor.housekeeping.R;
import com.zongyou.library.util.DateUtil;

/**
 * 个人中心_我的消息
 * 
 */

public class InformDetailsActivity extends BaseActivity implements BaseActivity.TitleListener{
	
	private TextView mTitleTv;
	private TextView mDateTv;
	private TextView mContentDetailTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inform_details);
		initView();
		setTitleListener(this);
	}

	/**
	 * Send time in seconds, as carried over from the message list.
	 */
	private long mDate; 
	private void initView(){
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mDateTv = (TextView) findViewById(R.id.date_tv);
		mContentDetailTv = (TextView) findViewById(R.id.content_detail_tv);
		
		Bundle b = getIntent().getExtras();
		mDate = b.getLong("date");
		
		mTitleTv.setText(b.getString("title"));
		mContentDetailTv.setText(Html.fromHtml(b.getString("content")));
		// Multiplying the seconds by 1000 gives the milliseconds the formatter takes; the date is
		// shown as yy-MM-dd, like the list row.
		mDateTv.setText(DateUtil.UTC2GMT("yy-MM-dd", mDate * 1000L));
		
	}

	@Override
	public void setTitle(TextView title, ImageButton left, Button right) {
		title.setText(R.string.personal_msg);
	}

	
}
