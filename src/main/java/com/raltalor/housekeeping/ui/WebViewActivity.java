/*
 * Generic page viewer. It loads the URL passed as "url" and keeps following links inside the same
 * web view. The title bar is filled from the page's own title: setTitle from the base class hands
 * over the title view, and the chrome client's title callback writes into it once both exist.
 */
package com.raltalor.housekeeping.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltalor.housekeeping.R;

/**
 * 网页：打开 "url" 传来的地址（公告、帮助、关于我们、协议等），标题取网页的标题
 */
public class WebViewActivity extends BaseActivity implements BaseActivity.TitleListener {
    private WebView mWebView;
    private TextView mTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setTitleListener(this);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links inside the page stay in this view instead of opening a browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title callback can arrive before setTitle has supplied the view. A page with
                // an empty title keeps whatever text is already shown.
                if (mTitleText != null && !TextUtils.isEmpty(title)) {
                    mTitleText.setText(title);
                }
            }
        });
        String url = getIntent().getStringExtra("url");
        // With no url the view simply stays blank.
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void setTitle(TextView title, ImageButton left, Button right) {
        // Only stores the view; its text comes later from onReceivedTitle.
        mTitleText = title;
    }
}
