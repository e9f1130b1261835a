// Working replacement of the outside library com.zongyou.library, written from the app's callers: network image view used in layouts.
package com.zongyou.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/** A NetworkImageView usable from layout XML (default and error images, URL through an ImageLoader). */
public class CustomImageView extends NetworkImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
