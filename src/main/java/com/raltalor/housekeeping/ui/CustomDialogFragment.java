/*
 * Keeps at most one loading dialog in a static field. show dismisses any current dialog before
 * adding a new one. dismissDialog moves to the main thread and either dismisses the dialog or, if
 * it is not attached yet, flags it for onStart.
 */
package com.raltalor.housekeeping.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * 加载中对话框：show 显示（同一时间只有一个），dismissDialog 关闭（任何线程都可调用，在主线程关闭）。
 */
public class CustomDialogFragment extends DialogFragment {
    private static final String MSG_RES = "msgRes";
    private static CustomDialogFragment mDialog;
    /**
     * 还没加到界面上就被关闭了，显示时直接关闭
     */
    private boolean mDismissOnStart;

    public static void show(FragmentManager fragmentManager, int msgRes, String tag) {
        dismissDialog();
        CustomDialogFragment dialog = new CustomDialogFragment();
        Bundle args = new Bundle();
        args.putInt(MSG_RES, msgRes);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        // The commit is asynchronous, so the fragment may not be added yet when dismissDialog
        // runs. mDismissOnStart covers that case.
        fragmentManager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        mDialog = dialog;
    }

    public static void dismissDialog() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread, the call re-posts itself to the main looper and returns. The
            // real work happens there on a later pass.
            new Handler(Looper.getMainLooper()).post(CustomDialogFragment::dismissDialog);
        } else if (mDialog != null) {
            if (mDialog.isAdded()) {
                mDialog.dismissAllowingStateLoss();
            } else {
                // The fragment cannot be dismissed before it is added, so the flag defers the
                // dismissal to onStart.
                mDialog.mDismissOnStart = true;
            }
            mDialog = null;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(getArguments().getInt(MSG_RES)));
        return dialog;
    }

    @Override
    public void onStart() {
        if (mDismissOnStart) {
            // Handles a dismiss that arrived between the commit in show and the fragment starting.
            dismissAllowingStateLoss();
        }
        super.onStart();
    }
}
