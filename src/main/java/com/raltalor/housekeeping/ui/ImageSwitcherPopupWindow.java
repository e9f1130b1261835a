/*
 * Popup for choosing where a picture comes from, reusing the shared switcher base with a
 * camera-or-album layout and the caller's click listener.
 */
package com.raltalor.housekeeping.ui;

import android.app.Activity;
import android.view.View;

import com.raltalor.housekeeping.R;

/**
 * 选择图片popupwindow：拍照或从相册选择
 */
public class ImageSwitcherPopupWindow extends ImageAddressSwitcherPopupWindow {

	public ImageSwitcherPopupWindow(Activity context, View.OnClickListener onclick) {
		super(context, onclick, R.layout.image_switcher, R.id.photograph, R.id.photo_album);
	}
}
