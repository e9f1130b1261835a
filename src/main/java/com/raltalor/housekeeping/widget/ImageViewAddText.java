/*
 * Builds a compound view that shows an image loaded from a URL through Volley's shared image
 * loader, with a text label added after it, inside a layout inflated from resources and then added
 * to this LinearLayout.
 */
package com.raltalor.housekeeping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.raltalor.housekeeping.R;
import com.zongyou.library.volley.RequestManager;

public class ImageViewAddText extends LinearLayout {
    private LayoutInflater layoutInflater;
    private Context mContext;
	public ImageViewAddText(Context context, String ImageUrl, String itemname) {
		super(context);
		// mContext is set before init runs, since init inflates from it.
		mContext = context;
		init(ImageUrl, itemname);
	}

	public ImageViewAddText(Context context ,AttributeSet attrs, String ImageUrl, String itemname) {
		super(context, attrs);
		mContext = context;
		init(ImageUrl, itemname);
	}
	private void init(String ImageUrl, String itemname){
		NetworkImageView image = new NetworkImageView(getContext());
		image.setImageUrl(ImageUrl, RequestManager.getImageLoader());
		layoutInflater = LayoutInflater.from(mContext);
		// Inflating with a null parent means the root's layout_ attributes from XML are not
		// applied.
		View convertView = layoutInflater.inflate(R.layout.image_add_text_layout, null);
		// The inflated layout is a vertical LinearLayout: the image above the item name.
		((LinearLayout) convertView).addView(image);
		TextView name = new TextView(getContext());
		name.setText(itemname);
		((LinearLayout) convertView).addView(name);
		this.addView(convertView);
	}

}
