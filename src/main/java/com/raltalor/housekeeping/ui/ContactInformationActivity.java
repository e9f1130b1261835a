/*
 * Edits a contact name and mobile number, prefilled from the "personname" and "mobile" extras, and
 * returns them under the same keys with RESULT_OK once both pass validation. init must run before
 * initUser, which writes into the fields init looks up.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltalor.housekeeping.R;
import com.zongyou.library.util.RegexUtils;
import com.zongyou.library.util.ToastUtils;

public class ContactInformationActivity extends BaseActivity implements BaseActivity.TitleListener{

	private TextView text_ok;
    private EditText getusername_et,user_mobile;
    private String name,mobile; 

	@Override
	public void setTitle(TextView title, ImageButton left, Button right) {
		title.setText(R.string.contact_information);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_information_layout);
		setTitleListener(this);
		init();
		name = getIntent().getStringExtra("personname");
		mobile = getIntent().getStringExtra("mobile");
		initUser();
	}
	
	private void init(){
		text_ok = (TextView)findViewById(R.id.text_ok);
		getusername_et = (EditText) findViewById(R.id.getusername_et);
		user_mobile = (EditText) findViewById(R.id.user_mobile);
		text_ok.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The mobile number is checked first; on failure the field takes focus with the
				// cursor at its end.
				if (!RegexUtils.isValidMobileNo(user_mobile.getText().toString())) {
					ToastUtils.show(ContactInformationActivity.this, R.string.label_legal_mobile);
					user_mobile.requestFocus();
					user_mobile.setSelection(user_mobile.getText().length());
				} else if (getusername_et.getText().length() < 2 || getusername_et.getText().length() > 30) {
					ToastUtils.show(ContactInformationActivity.this, R.string.label_nickname);
				}else {
					Intent intent=new Intent();
					intent.putExtra("personname", getusername_et.getText().toString());
					intent.putExtra("mobile", user_mobile.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	private void initUser() {
		if (name != null) {
			getusername_et.setText(name);
			// The cursor goes after the prefilled name so typing appends to it.
			getusername_et.setSelection(name.length());
			getusername_et.requestFocus();
		}
		if (mobile != null) {
			user_mobile.setText(mobile);
		}
	}

}
