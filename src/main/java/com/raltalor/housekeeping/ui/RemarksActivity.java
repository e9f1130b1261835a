/*
 * Edits a free-text remark. The text field is prefilled from the data extra, and two label views
 * append their own text to it when tapped. The OK view returns the text in the data extra with
 * RESULT_OK, or shows a toast if the remark is empty. A type extra of wash swaps in different
 * texts for the two shortcut labels.
 */
package com.raltalor.housekeeping.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltalor.housekeeping.R;
import com.zongyou.library.util.ToastUtils;

public class RemarksActivity extends BaseActivity implements BaseActivity.TitleListener {
	private EditText input_edi;
	private TextView text_ok, play_mobile, long_time;
	private String type;

	@Override
	public void setTitle(TextView titleText, ImageButton leftBtn,
			Button rightBtn) {
		titleText.setText(R.string.remark);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remarks_layout);
		setTitleListener(this);
		// Read before init, because init chooses the shortcut label texts from it.
		type = getIntent().getStringExtra("type");
		init();
		initData();
	}

	private void init() {
		input_edi = (EditText) findViewById(R.id.input_edi);
		text_ok = (TextView) findViewById(R.id.text_ok);
		play_mobile = (TextView) findViewById(R.id.play_mobile);
		long_time = (TextView) findViewById(R.id.long_time);

		if (type != null && type.equals("wash")) {// 洗衣
			play_mobile.setText(R.string.call_recipient);
			long_time.setText(R.string.call_return);
		}
		text_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		play_mobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Appends with no separator, so tapping the same label twice doubles its text.
				input_edi.setText(input_edi.getText().toString()
						+ play_mobile.getText().toString());
			}
		});
		long_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				input_edi.setText(input_edi.getText().toString()
						+ long_time.getText().toString());
			}
		});
		// A view holds only one click listener, so this one replaces the empty handler set above.
		text_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (input_edi.getText().toString().length() > 0) {
					Intent intent = new Intent();
					intent.putExtra("data", input_edi.getText().toString());
					RemarksActivity.this.setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					ToastUtils.show(RemarksActivity.this, R.string.remark_edi);
				}
			}
		});

	}

	private void initData() {
		String value = getIntent().getStringExtra("data");
		if (value != null) {
			input_edi.setText(value);
			// Places the cursor after the prefilled text, so typing continues at the end.
			input_edi.setSelection(value.length());
		}
	}
}
