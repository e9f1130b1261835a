/*
 * Shows a text page whose title and body come from the "title" and "status" intent extras; a
 * missing extra leaves the layout's default text in place.
 */
package com.raltalor.housekeeping.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltalor.housekeeping.R;

public class IntroductionActivity extends BaseActivity  implements BaseActivity.TitleListener {
	private  TextView introduction_text;
	private  String title;
	private  String status;
	@Override
	public void setTitle(TextView title, ImageButton left, Button right) {
		if(this.title!=null){
			title.setText(this.title);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setTitleListener below, so the field is already set when setTitle uses it.
		title=getIntent().getStringExtra("title");
		status=getIntent().getStringExtra("status");
		setContentView(R.layout.introduction_layout);
		setTitleListener(this);
		introduction_text=(TextView)findViewById(R.id.introduction_text);
		if(status!=null){
			introduction_text.setText(status);
		}
	
	    
	}

}
