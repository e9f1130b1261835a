/*
 * Lists service categories for the stored city. onCreate binds an adapter to the list view, then
 * initData posts the city id and a trade value to the service list API and hands the returned
 * categories to the adapter. The title text comes through BaseActivity's title callback.
 */
package com.raltalor.housekeeping.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.adapter.MoreListAdapter;
import com.raltalor.housekeeping.model.City;
import com.raltalor.housekeeping.model.GoodsCate;
import com.raltalor.housekeeping.model.result.GoodsCateResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreItemActivity extends BaseActivity implements BaseActivity.TitleListener{

	private ListView list;
	private MoreListAdapter adapter;
	/**
	 * Starts empty and backs the adapter until a response replaces its contents through setList.
	 */
	private List<GoodsCate> listinfo  = new ArrayList<GoodsCate>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_item_layout);
		setTitleListener(this);

		init();
		initData();
	}

	private void init() {
		list = (ListView) findViewById(android.R.id.list);
        adapter = new MoreListAdapter(this, listinfo);
        list.setAdapter(adapter);
	}

	private void initData() {
		City city = PreferenceUtils.getObject(this, City.class);
		HashMap<String,String> data = new HashMap<String,String>();
		// With no stored city, or one with id 0, the request sends cityId "0".
		if(city != null && city.id != 0){
			data.put("cityId", String.valueOf(city.id));
		}else{
			data.put("cityId", String.valueOf(0));
		}
		data.put("trade", "house");
		ApiUtils.post(this, "http://api.housekeeping.example/wap/v1/goods.servicelist", data,
				GoodsCateResult.class, new Response.Listener<GoodsCateResult>() {
					@SuppressLint("NewApi")
					@Override
					public void onResponse(GoodsCateResult response) {
						CustomDialogFragment.dismissDialog();
						// A null response or null data leaves the current list as it is; the
						// shared dialog is dismissed in either case.
						if(response != null && response.data != null){
							adapter.setList(response.data);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					      // On a network or server error the dialog is dismissed and a generic
					      // error toast shown, leaving the list empty.
					      CustomDialogFragment.dismissDialog();
					      ToastUtils.show(getApplicationContext(), R.string.msg_error);
					}
				});
	}

	@Override
	public void setTitle(TextView title, ImageButton left, Button right) {
		title.setText(R.string.more_server);
	}

}
