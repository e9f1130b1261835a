/*
 * Light Holo alert that shows one message under the tip title, with a single OK button.
 */
package com.raltalor.housekeeping.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.raltalor.housekeeping.R;

/**
 * 提示对话框：显示一条提示，确定后关闭
 */
public class NoticeDialog extends AlertDialog {

	public NoticeDialog(Context context, String message) {
		super(context, AlertDialog.THEME_HOLO_LIGHT);
		setTitle(R.string.tip);
		setMessage(message);
		// Even with a null listener, pressing OK still closes the dialog, because AlertDialog
		// dismisses itself after any of its buttons.
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (OnClickListener) null);
	}
}
