/*
 * Submits a complaint about either a staff member or a goods item. The reportType extra picks the
 * target (sellerId or goodsId), and the reportId extra gives its id; tapping the confirm view
 * routes to the matching submit method, and any other type does nothing. Each submit rejects blank
 * text, checks the network, shows a loading dialog and posts the id with the trimmed text. Only a
 * reply that O2OUtils.checkResponse accepts shows the done toast and closes the screen; a
 * transport error closes the dialog and shows an error toast.
 */
package com.raltalor.housekeeping.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.result.BaseResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class ReportActivity extends BaseActivity implements BaseActivity.TitleListener {

	private TextView report_comfimation;
	private EditText report_edi;
	/**
	 * Both are read once from the launching intent in onCreate; id is sent under staffId or
	 * goodsId depending on type.
	 */
	private String type;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getStringExtra("reportType");
		id = getIntent().getStringExtra("reportId");
		initView();
		setTitleListener(this);
	}
	private void initView() {
		// The layout must be set here, before the findViewById calls that follow.
		setContentView(R.layout.report_layout);
		// 参数
		report_edi = (EditText) findViewById(R.id.report_edi);
		// 确认按钮
		report_comfimation = (TextView) findViewById(R.id.report_comfimation);
		report_comfimation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type.equals("sellerId")) {
					submitSellerReport();
				} else if (type.equals("goodsId")) {
					submitGoodReport();
				}
			}
		});
	}
	/**
	 * The blank check uses the trimmed text, so input of only spaces is rejected with a toast and
	 * no request is sent.
	 */
	private void submitGoodReport() {
		// 检测数据
		if (TextUtils.isEmpty(report_edi.getText().toString().trim())) {
			ToastUtils.show(this, R.string.report_edi_text);
		} else {
			if (NetworkUtils.isNetworkAvaiable(this)) {
				CustomDialogFragment.show(
						ReportActivity.this.getSupportFragmentManager(),
						R.string.msg_loading, ReportActivity.class.getName());
				ApiUtils.post(getApplicationContext(),
						"http://api.housekeeping.example/wap/v1/goodscomplain.create", getGoodParams(),
						BaseResult.class, new Response.Listener<BaseResult>() {
							@Override
							public void onResponse(BaseResult response) {
								CustomDialogFragment.dismissDialog();
								// When checkResponse rejects the reply, only the dialog closes;
								// the screen stays open with the typed text intact.
								if (O2OUtils.checkResponse(
										getApplicationContext(), response)) {
									ToastUtils.show(getApplicationContext(),
											R.string.report_finsh);
									finishActivity();
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								CustomDialogFragment.dismissDialog();
								ToastUtils.show(getApplicationContext(),
										R.string.msg_error_report);
							}
						});
			} else {
				ToastUtils.show(this, R.string.msg_error_network);
			}
		}
	}

	/**
	 * 提交举报
	 */
	private void submitSellerReport() {
		// 检测数据
		if (TextUtils.isEmpty(report_edi.getText().toString().trim())) {
			ToastUtils.show(this, R.string.report_edi_text);
		} else {
			if (NetworkUtils.isNetworkAvaiable(this)) {
				CustomDialogFragment.show(
						ReportActivity.this.getSupportFragmentManager(),
						R.string.msg_loading, ReportActivity.class.getName());
				// Same flow as submitGoodReport, but it posts to the staff complaint endpoint with
				// getSellerParams.
				ApiUtils.post(getApplicationContext(),
						"http://api.housekeeping.example/wap/v1/staffcomplain.create", getSellerParams(),
						BaseResult.class, new Response.Listener<BaseResult>() {
							@Override
							public void onResponse(BaseResult response) {
								CustomDialogFragment.dismissDialog();
								if (O2OUtils.checkResponse(
										getApplicationContext(), response)) {
									ToastUtils.show(getApplicationContext(),
											R.string.report_finsh);
									finishActivity();
								}

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								CustomDialogFragment.dismissDialog();
								ToastUtils.show(getApplicationContext(),
										R.string.msg_error_report);
							}
						});
			} else {
				ToastUtils.show(this, R.string.msg_error_network);
			}
		}
	}

	@Override
	public void setTitle(TextView titleText, ImageButton leftBtn,
			Button rightBtn) {

		titleText.setText(R.string.report_text);

	}

	/**
	 * 提交参数
	 */
	private Map<String, String> getSellerParams() {
		// A sellerId report sends its id under staffId. The content is trimmed again, so "  late
		// " is sent as "late", the same text that passed the blank check.
		Map<String, String> params = new HashMap<String, String>();
		params.put("staffId", id);
		params.put("content", report_edi.getText().toString().trim());
		return params;
	}


	private Map<String, String> getGoodParams() {

		Map<String, String> params = new HashMap<String, String>();
		// Same shape as getSellerParams, with goodsId as the key.
		params.put("goodsId", id);
		params.put("content", report_edi.getText().toString().trim());
		return params;
	}

}
