/*
 * Asks who will prepare the consumables for the item named in the "data" extra and returns the
 * answer: tapping the first row returns 1 and the second returns 2, each in a "data" int extra
 * with RESULT_OK, after which the screen closes.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalor.housekeeping.R;

public class ConsumablesActivity extends BaseActivity implements BaseActivity.TitleListener {

	private RelativeLayout my_ready_layout, his_ready_layout;
	private TextView tlip;
	private String itemName;
	private ImageView my_ready_iamge, his_ready_iamge;

	@Override
	public void setTitle(TextView title, ImageButton left, Button right) {
		title.setText(itemName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consumables_layout);
		itemName = getIntent().getStringExtra("data");
		setTitleListener(this);
		init();
	}

	private void init() {
		my_ready_layout = (RelativeLayout) findViewById(R.id.my_ready_layout);
		his_ready_layout = (RelativeLayout) findViewById(R.id.his_ready_layout);
		tlip = (TextView) findViewById(R.id.tlip);
		my_ready_iamge = (ImageView) findViewById(R.id.my_ready_iamge);
		his_ready_iamge = (ImageView) findViewById(R.id.his_ready_iamge);
		// A missing extra becomes an empty string so the formatted hint does not show the word
		// null.
		if (itemName == null)
			itemName = "";

		tlip.setText(getString(R.string.consumables_text, itemName));

		my_ready_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row is highlighted just before finish, so the highlight shows only while the
				// screen closes.
				my_ready_layout.setBackgroundColor(getResources().getColor(R.color.chick_item));
				my_ready_iamge.setImageResource(R.drawable.ic_white_chick);
				Intent intent = new Intent();
				intent.putExtra("data", 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		his_ready_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				his_ready_layout.setBackgroundColor(getResources().getColor(R.color.chick_item));
				his_ready_iamge.setImageResource(R.drawable.ic_white_chick);
				Intent intent = new Intent();
				intent.putExtra("data", 2);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

}
