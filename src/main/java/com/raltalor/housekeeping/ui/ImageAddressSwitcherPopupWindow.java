/*
 * Shows a full-height popup from the bottom with a semi-transparent background and a panel of
 * buttons; the two named buttons pass their clicks to the caller's listener. Cancel and any touch
 * released above the panel dismiss it. The public constructor uses the address layout; subclasses
 * can pass another layout and button ids.
 */
package com.raltalor.housekeeping.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.raltalor.housekeeping.R;
import com.zongyou.library.app.DeviceUtils;

/**
 * 地址操作popupwindow
 * 
 */
public class ImageAddressSwitcherPopupWindow extends PopupWindow {

	private View mMenuView;

	public ImageAddressSwitcherPopupWindow(Activity context,View.OnClickListener onclick) {
		this(context, onclick, R.layout.image_address_switcher, R.id.setting_address, R.id.del_address);
	}

	/**
	 * The same popup over another layout: the caller's listener gets the clicks of the two
	 * buttons named, e.g. ImageSwitcherPopupWindow's photograph and photo album.
	 */
	protected ImageAddressSwitcherPopupWindow(Activity context, View.OnClickListener onclick, int layout, int button1, int button2) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(layout, null);
		mMenuView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// These ids are looked up in the given layout, which must also contain cancel and
		// pop_layout.
		mMenuView.findViewById(button1).setOnClickListener(onclick);
		mMenuView.findViewById(button2).setOnClickListener(onclick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
//窗口高度
		this.setHeight(DeviceUtils.getWindowRealHeight(context));
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// The popup spans the whole window height, so this dim colour covers the screen above the
		// panel.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 为弹出窗体设置背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Any y above pop_layout's top lies on the dimmed area; returning true consumes
				// every touch so none reach the views below.
				int top = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	public void show(View view) {
		// Anchored to the bottom centre with no offset; the view only supplies the window to show
		// in.
		showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

}
