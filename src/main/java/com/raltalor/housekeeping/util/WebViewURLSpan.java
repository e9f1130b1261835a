package com.raltalor.housekeeping.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import com.raltalor.housekeeping.ui.WebViewActivity;

/**
 * A link in text that opens its URL in the app's own WebViewActivity instead of a browser.
 */
public class WebViewURLSpan extends URLSpan {

    public WebViewURLSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", getURL());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
