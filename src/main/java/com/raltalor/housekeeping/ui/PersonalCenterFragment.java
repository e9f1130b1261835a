/*
 * Shows the signed-in user's name, mobile, avatar and balance, and routes taps on the
 * personal-center rows to other screens. initView wires the rows to onClick and gives logout its
 * own confirm dialog. onResume rebinds from the stored UserInfo, then fetches the new-message flag
 * and the balance, rebinding again once the balance arrives. Check-update compares the installed
 * version with the stored ConfigInfo and may start a download. A recharge result from the account
 * screen switches the host MainActivity to its third tab, and the host is cast to MainActivity in
 * two places.
 */
package com.raltalor.housekeeping.ui;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.common.Constants;
import com.raltalor.housekeeping.model.ConfigInfo;
import com.raltalor.housekeeping.model.MessageStatusInfo;
import com.raltalor.housekeeping.model.MsgStatusResultInfo;
import com.raltalor.housekeeping.model.UserInfo;
import com.raltalor.housekeeping.service.O2OService;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.app.BaseFragment;
import com.zongyou.library.app.DeviceUtils;
import com.zongyou.library.app.upgrade.DownloadCompleteReceiver;
import com.zongyou.library.app.upgrade.UpgradeManager;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;

/**
 * @ClassName: PersonalCenterFragment
 * @Description: 个人中心
 */
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 用户名称
     */
    private TextView mNameTextView;
    /**
     * 加载好友头像的ImageView
     */
    private NetworkImageView mHeadPortrait;

    /**
     * 用户帐号
     */
    private TextView mMobileTextView;

    /**
     * 余额
     */
    private TextView mBalanceTextView;

    /**
     * Request code used to start MyAccountActivity; onActivityResult does not compare it and
     * reacts to the result code alone.
     */
    public final static int REQUEST_CODE = 4;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RechargeListFragment.RESULT_RECHARGE does anything: it simulates a click on the tab
        // at index 2 of MainActivity's tab widget.
        if (resultCode == RechargeListFragment.RESULT_RECHARGE) {
            ((MainActivity) mFragmentActivity).mTabHost.getTabWidget().getChildAt(2).performClick();
        }
    }

    /**
     * Rows that only need a target class set it and break to the single startActivity at the end;
     * the account row and the update row return early because they start their own action.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.personal_container:
                intent.setClass(mFragmentActivity, MyAccountActivity.class);
                // Started for a result so that a recharge made on that screen reaches
                // onActivityResult above.
                startActivityForResult(intent, REQUEST_CODE);
                return;
            case R.id.personal_voucher_ll:
                intent.putExtra("isVoucherList", true);
                intent.setClass(mFragmentActivity, VoucherActivity.class);
                break;
            case R.id.personal_address:
                intent.setClass(mFragmentActivity, AddressListActivity.class);
                break;
            // 消息中心
            case R.id.personal_message_container:
                intent.setClass(mFragmentActivity, InformCenterActivity.class);
                break;
            case R.id.personal_feedback_ll:
                intent.setClass(mFragmentActivity, FeedbackActivity.class);
                break;

            // 分享给朋友
            case R.id.personl_share_container:
                intent.setClass(mFragmentActivity, ShareActivity.class);
                break;
            // 检查更新
            case R.id.personl_update_container:
                versionUpgrade();
                return;
            // 使用帮助
            case R.id.personl_help_container:
                intent.setClass(mFragmentActivity, WebViewActivity.class);
                // Help and about both open WebViewActivity and differ only in the "url" extra.
                intent.putExtra("url",
                        "http://wap.repair-service.example/More/usehelp");
                break;
            // 关于我们
            case R.id.personl_about_container:
                intent.setClass(mFragmentActivity, WebViewActivity.class);
                intent.putExtra("url",
                        "http://wap.repair-service.example/More/aboutus");
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_personal_center,
                container, false);
    }

    /**
     * 检查更新
     */
    private void versionUpgrade() {
        final ConfigInfo configInfo = PreferenceUtils.getObject(mFragmentActivity, ConfigInfo.class);
        // The prompt is skipped when config is missing, appVersion or appDownUrl is empty, or the
        // installed versionName equals appVersion; the test is string equality, so any differing
        // string, e.g. "1.2" against "1.10", is offered as an upgrade.
        if (configInfo == null || TextUtils.isEmpty(configInfo.appVersion) || TextUtils.isEmpty(configInfo.appDownUrl) || DeviceUtils.getPackageInfo(mFragmentActivity).versionName.equals(configInfo.appVersion)) {
            ToastUtils.show(mFragmentActivity, R.string.msg_success_version_last);
        } else {
            final AlertDialog.Builder db = new AlertDialog.Builder(mFragmentActivity, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle(R.string.upgrade)
                    .setMessage(configInfo.upgradeInfo)
                    .setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // UpgradeManager.updgrade returns a download id; a
                            // DownloadCompleteReceiver built with that id is kept on MainActivity
                            // and registered for ACTION_DOWNLOAD_COMPLETE.
                            long downloadId = UpgradeManager.updgrade(mFragmentActivity,
                                    Uri.parse(configInfo.appDownUrl),
                                    getString(R.string.app_name) + configInfo.appVersion,
                                    configInfo.upgradeInfo);
                            ((MainActivity) mFragmentActivity).mDownloadCompleteReceiver = new DownloadCompleteReceiver(downloadId);
                            mFragmentActivity.registerReceiver(((MainActivity) mFragmentActivity).mDownloadCompleteReceiver,
                                    new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        }
                    });
            // With forceUpgrade set there is no ignore button and the dialog cannot be cancelled,
            // so upgrade-now is the only way to close it.
            if (!configInfo.forceUpgrade) {
                db.setNegativeButton(R.string.upgrade_ignore,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
            db.setCancelable(!configInfo.forceUpgrade);
            db.create().show();
        }
    }

    @Override
    protected void initView() {
        mNameTextView = (TextView) mViewFinder.find(R.id.personal_name);
        mMobileTextView = (TextView) mViewFinder.find(R.id.personal_mobile);
        mBalanceTextView = (TextView) mViewFinder.find(R.id.personal_balance);
        mHeadPortrait = (NetworkImageView) mViewFinder.find(R.id.headportrait);
        // 地址
        // 更新
        mViewFinder.find(R.id.personl_help_container).setOnClickListener(this);
        mViewFinder.find(R.id.personal_message_container).setOnClickListener(this);
        mViewFinder.find(R.id.personal_address).setOnClickListener(this);
        mViewFinder.find(R.id.personl_update_container).setOnClickListener(this);

        // Logout does not go through onClick; it asks for confirmation first, and only the
        // positive button logs out.
        mViewFinder.find(R.id.personal_logout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mFragmentActivity, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.tip)
                        .setMessage(R.string.msg_tip_logout)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // After logout the three order flags in Constants are set to true
                                // and a broadcast is sent so receivers of that action can react.
                                O2OService.logout(mFragmentActivity.getApplicationContext());
                                ToastUtils.show(mFragmentActivity.getApplicationContext(), R.string.msg_success_logout);
                                Constants.isOrderAll = true;
                                Constants.isOrderProgress = true;
                                Constants.isOrderToEvaluate = true;
                                sendBroadcast();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        mViewFinder.find(R.id.personal_container).setOnClickListener(this);
        mViewFinder.find(R.id.personal_voucher_ll).setOnClickListener(this);

        mViewFinder.find(R.id.personal_feedback_ll).setOnClickListener(this);
        mViewFinder.find(R.id.personl_share_container).setOnClickListener(this);
        mViewFinder.find(R.id.personl_about_container).setOnClickListener(this);
    }

    /**
     * @Title: updateBinding
     * @return: void
     */
    private void updateBinding() {
        // Rereads the UserInfo from preferences on every call, so the same method serves both
        // onResume and the balance callback.
        UserInfo user = PreferenceUtils.getObject(mFragmentActivity, UserInfo.class);
        mNameTextView.setText(user.name);
        String balance;
        // An empty balance is shown as "0.00" so the span below always has text to colour.
        if (TextUtils.isEmpty(user.balance)) {
            balance = "0.00";
        } else {
            balance = user.balance;
        }
        SpannableString ss = new SpannableString(
                getString(R.string.personal_balance, balance));
        // The red span covers the last balance.length()+1 characters, e.g. the final six for
        // "12.50"; this matches the amount only when the personal_balance format puts exactly one
        // character after it.
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.red_price)), ss.length() - balance.length() - 1,
                ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBalanceTextView.setText(ss);
        mMobileTextView.setText(user.mobile);
        mHeadPortrait.setImageUrl(user.avatar, RequestManager.getImageLoader());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is first bound from stored data, then two network requests refresh the
        // new-message dot and the balance.
        updateBinding();
        loadMessageFlag();
        O2OService.getBalance(getActivity()
                .getApplicationContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only MESSAGE_OK triggers a rebind; msg.obj is not used, because updateBinding
                // reads the values again from preferences.
                if (msg.what == O2OService.MESSAGE_OK) {
                    updateBinding();
                }
            }
        });
    }

    private void loadMessageFlag() {
        // The request sends no parameters, and failures are ignored, leaving the dot as it was.
        ApiUtils.post(mFragmentActivity,
                "http://api.repair-service.example/wap/v1/user.msgStatus", null,
                MsgStatusResultInfo.class,
                new Response.Listener<MsgStatusResultInfo>() {

                    @Override
                    public void onResponse(MsgStatusResultInfo response) {
                        if (O2OUtils.checkResponse(mFragmentActivity, response)) {
                            MessageStatusInfo statusInfo = response.data;
                            if (statusInfo != null) {
                                // INVISIBLE rather than GONE keeps the dot's space in the layout
                                // when there is nothing new.
                                mViewFinder.find(R.id.iv_new_msg)
                                        .setVisibility(
                                                statusInfo.hasNewMessage ? View.VISIBLE
                                                        : View.INVISIBLE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /**
     * Sends the logout broadcast with no extras; receivers must register for this action string
     * exactly as written.
     */
    private void sendBroadcast() {
        Intent mIntent = new Intent("com.raltalor.housekeeping.ui.Mian");
        mFragmentActivity.sendBroadcast(mIntent);
    }
}
