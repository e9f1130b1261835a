/*
 * Shows the refund state of one order passed in the intent. The order number, status text and paid
 * amount go through formatted strings, and null text fields are shown as empty. Below them, a web
 * view loads the order's refund-progress page when one is given and is hidden otherwise.
 */
package com.raltalor.housekeeping.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.OrderInfo;

/**
 * 退款详情：订单号、订单状态、退款金额，以及订单的退款进度页（pathUrl）
 */
public class RefuseDetailsActivity extends BaseActivity implements BaseActivity.TitleListener {
    private OrderInfo mOrderInfo;

    @Override
    public void setTitle(TextView title, ImageButton left, Button right) {
        title.setText(R.string.refunding_order_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refuse_details);
        setTitleListener(this);
        // The caller must pass an OrderInfo under "data"; the text fields below read it directly.
        mOrderInfo = getIntent().getParcelableExtra("data");
        ((TextView) findViewById(R.id.refuse_order_sn)).setText(getString(R.string.refuse_order_sn, mOrderInfo.sn == null ? "" : mOrderInfo.sn));
        ((TextView) findViewById(R.id.refuse_status)).setText(getString(R.string.refuse_status, mOrderInfo.orderStatusStr == null ? "" : mOrderInfo.orderStatusStr));
        ((TextView) findViewById(R.id.refuse_money)).setText(getString(R.string.refuse_money, String.valueOf(mOrderInfo.payFee)));
        // The order list offers this screen when the order carries a pathUrl: the page that shows
        // how the refund went.
        WebView webView = (WebView) findViewById(R.id.refuse_webview);
        // When pathUrl is null or empty, the web view is hidden, leaving only the three text
        // lines.
        if (!TextUtils.isEmpty(mOrderInfo.pathUrl)) {
            // A plain WebViewClient keeps redirects and link taps inside this view instead of
            // handing them to a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(mOrderInfo.pathUrl);
        } else {
            webView.setVisibility(View.GONE);
        }
    }
}
