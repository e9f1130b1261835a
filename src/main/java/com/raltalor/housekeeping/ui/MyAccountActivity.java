/*
 * Shows the signed-in user's nickname, avatar and balance, and sends edits to the nickname and
 * avatar. The stored UserInfo fills the name field, avatar and balance, and onResume asks
 * O2OService for a fresh balance and redraws when it reports success. Tapping the avatar opens a
 * popup for a camera or gallery picture; CropHelper hands the cropped image back through
 * onPhotoCropped, which keeps its file path in the image view's tag. Saving, from either the title
 * button or the save button, first uploads a tagged picture with OSSUtils, whose callbacks post to
 * handler, which then calls update; with no tag, update runs at once with an empty avatar. On
 * success update writes the returned profile back to preferences.
 */
package com.raltalor.housekeeping.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.hand.ResponseCode;
import com.raltalor.housekeeping.model.UserInfo;
import com.raltalor.housekeeping.model.result.UpdateUserResultInfo;
import com.raltalor.housekeeping.model.result.UserResultInfo;
import com.raltalor.housekeeping.service.O2OService;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.OSSUtils;
import com.zongyou.library.app.AppUtils;
import com.zongyou.library.bitmap.crop.CropHandler;
import com.zongyou.library.bitmap.crop.CropHelper;
import com.zongyou.library.bitmap.crop.CropParams;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.StringUtil;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener, crop handler and title listener, so one instance
 * receives view clicks, crop results and the title bar setup.
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener, CropHandler, BaseActivity.TitleListener {

    private EditText mUserNameET;
    private TextView mBalanceTextView;
    private UserInfo mUser;
    private ImageSwitcherPopupWindow mPopupWindow;
    /**
     * Sets the 200x200 crop output; its uri is the camera target and the cached file deleted in
     * onDestroy.
     */
    private CropParams mCropParams;
    private NetworkImageView image;
    /**
     * Upload callbacks post here so the toast and update run on the thread this Handler was built
     * on, the main thread for an activity field. what -1 carries the object key plus error text,
     * -2 carries what onSuccess received and passes it to update as the avatar, and 0 carries
     * "sent,total" progress.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each sender sets obj to a String, so toString only converts it back.
            String data = msg.obj.toString();
            if (msg.what == -1) {
                ToastUtils.show(MyAccountActivity.this, getString(R.string.msg_error_upload) + data);
            } else if (msg.what == -2) {
                update(data);
            } else {
                String[] splitProgressText = data.split(",");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        setTitleListener(this);

        initView();
        // A stored UserInfo must exist: mUser is dereferenced on the next line and in every later
        // method that reads it.
        mUser = PreferenceUtils.getObject(this, UserInfo.class);
        mUserNameET.setText(mUser.name);

        mViewFinder.find(R.id.account_save).setOnClickListener(this);
        mViewFinder.find(R.id.account_recharge).setOnClickListener(this);

        // The image's tag stays null until a crop succeeds, and both save paths test that tag to
        // decide whether to upload.
        image.setImageUrl(mUser.avatar, RequestManager.getImageLoader());
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBinding();

        // The cached balance is shown at once, and drawn again from the stored user only when the
        // balance call reports what == 1. The name is set once in onCreate, so typing is kept.
        O2OService.getBalance(getApplicationContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == O2OService.MESSAGE_OK) {
                    mUser = PreferenceUtils.getObject(MyAccountActivity.this, UserInfo.class);
                    updateBinding();
                }
            }

        });
    }

    private void initView() {
        mBalanceTextView = (TextView) mViewFinder.find(R.id.account_balance);
        mUserNameET = (EditText) findViewById(R.id.account_name);

        mCropParams = new CropParams();
        mCropParams.outputX = 200;
        mCropParams.outputY = 200;

        image = (NetworkImageView) findViewById(R.id.logo);
        image.setOnClickListener(this);
        mViewFinder.find(R.id.login_llayout).setOnClickListener(this);

    }

    private void updateBinding() {
        // Only the balance is redrawn, so refreshes never overwrite what the user typed in the
        // name field.
        mBalanceTextView.setText(getString(R.string.account_balance, mUser.balance));

    }

    /**
     * thumb is the uploaded avatar string, or "" when no new picture was chosen. The nickname must
     * be 2 to 30 characters inclusive, or no request is sent and the upload's loading dialog closes.
     */
    private void update(String thumb) {
        if (mUserNameET.length() < 2 || mUserNameET.length() > 30) {
            CustomDialogFragment.dismissDialog();
            ToastUtils.show(this, R.string.label_nickname);
            return;
        }

        if (NetworkUtils.isNetworkAvaiable(this)) {
            Map<String, String> params = new HashMap<String, String>();
            // The token comes from the stored UserResultInfo, which must therefore be present when
            // saving.
            params.put("userId", String.valueOf(mUser.id));
            params.put("token", PreferenceUtils.getObject(this, UserResultInfo.class).token);
            params.put("name", mUserNameET.getText().toString());

            // With an empty thumb, from the no-picture path, the avatar key is left out of the
            // request entirely.
            if (StringUtil.hasText(thumb)) {
                params.put("avatar", thumb);
            }

            ApiUtils.post(getApplicationContext(), "https://api.service.example/wap/v1/user.info.update", params, UpdateUserResultInfo.class,
                    new Response.Listener<UpdateUserResultInfo>() {

                        @Override
                        public void onResponse(UpdateUserResultInfo response) {

                            // When data is null, neither the store nor the error branch runs and
                            // only the common tail below applies.
                            if (null != response.data) {
                                // On code 0 the returned user is stored as the UserInfo the other
                                // screens read and replaces the one inside the cached
                                // UserResultInfo, so later reads of the preferences see the new
                                // profile.
                                if (response.code == ResponseCode.SUCCESS.code) {
                                    PreferenceUtils.setObject(MyAccountActivity.this, response.data);
                                    UserResultInfo rs = PreferenceUtils.getObject(getApplicationContext(),
                                            UserResultInfo.class);
                                    if (rs != null && rs.data != null) {
                                        rs.data.user = response.data;
                                    }
                                    PreferenceUtils.setObject(MyAccountActivity.this, rs);
                                } else {
                                    CustomDialogFragment.dismissDialog();
                                    ToastUtils.show(MyAccountActivity.this, response.msg);
                                }
                            }
                            // Every response reaches this tail: the dialog is closed, the server's
                            // message is shown and the screen is finished, whatever the code.
                            CustomDialogFragment.dismissDialog();
                            ToastUtils.show(MyAccountActivity.this, response.msg);
                            finish();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network error only closes the dialog, so the screen stays open
                            // with the typed name for another try.
                            CustomDialogFragment.dismissDialog();
                        }
                    });
        } else {
            // Without a network no request is sent; the dialog opened for an upload is closed here
            // too.
            CustomDialogFragment.dismissDialog();
            ToastUtils.show(this, R.string.msg_error_network);
        }
    }

    @Override
    public void setTitle(TextView title, ImageButton btnMenu, Button btnCommon) {
        title.setText(R.string.label_myaccount);
        btnCommon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.hideSoftInput(MyAccountActivity.this);
                // A non-null tag means onPhotoCropped stored a new picture path, so the file is
                // uploaded before update runs.
                if (image.getTag() != null) {
                    CustomDialogFragment.show(getSupportFragmentManager(), R.string.label_loading,
                            MyAccountActivity.class.getName());
                    OSSUtils.save(getApplicationContext(), image.getTag().toString(), new SaveCallback() {

                        @Override
                        public void onProgress(String arg0, int byteCount, int totalSize) {
                            StringBuffer sb = new StringBuffer();
                            sb.append(byteCount).append(",").append(totalSize);
                            Message message = new Message();
                            // Progress messages use what 0, which handler only splits into its two
                            // numbers.
                            message.what = 0;
                            message.obj = sb.toString();
                            handler.sendMessage(message);

                        }

                        @Override
                        public void onFailure(String objectKey, OSSException exception) {
                            Message message = new Message();
                            message.what = -1;
                            message.obj = objectKey + exception.getMessage();
                            handler.sendMessage(message);
                            // The dialog is closed here as well as in handler, since no update
                            // call will follow a failed upload.
                            CustomDialogFragment.dismissDialog();
                        }

                        @Override
                        public void onSuccess(String string) {
                            Message message = new Message();
                            // what -2 makes handler call update with the uploaded value as the
                            // avatar.
                            message.what = -2;
                            message.obj = string;
                            handler.sendMessage(message);
                        }
                    });

                } else {
                    update("");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideSoftInput(this);
        switch (v.getId()) {
            case R.id.login_llayout:
            case R.id.logo:
                AppUtils.hideSoftInput(this);
                // The popup is built on first use and reused after that.
                if (mPopupWindow == null) {
                    mPopupWindow = new ImageSwitcherPopupWindow(this, this);
                }
                mPopupWindow.show(v);
                break;
            case R.id.account_recharge:
                // Recharge hands RESULT_RECHARGE back to the caller and closes without saving.
                setResult(RechargeListFragment.RESULT_RECHARGE);
                finishActivity();
                break;
            case R.id.account_save:
                // Same upload-then-update sequence as the title button.
                if (image.getTag() != null) {
                    CustomDialogFragment.show(getSupportFragmentManager(), R.string.label_loading,
                            MyAccountActivity.class.getName());
                    OSSUtils.save(getApplicationContext(), image.getTag().toString(), new SaveCallback() {

                        @Override
                        public void onProgress(String arg0, int byteCount, int totalSize) {
                            StringBuffer sb = new StringBuffer();
                            sb.append(byteCount).append(",").append(totalSize);
                            Message message = new Message();
                            message.what = 0;
                            message.obj = sb.toString();
                            handler.sendMessage(message);

                        }

                        @Override
                        public void onFailure(String objectKey, OSSException exception) {
                            Message message = new Message();
                            message.what = -1;
                            message.obj = objectKey + exception.getMessage();
                            handler.sendMessage(message);
                            CustomDialogFragment.dismissDialog();
                        }

                        @Override
                        public void onSuccess(String string) {
                            Message message = new Message();
                            message.what = -2;
                            message.obj = string;
                            handler.sendMessage(message);
                        }
                    });

                } else {
                    update("");
                }
                break;
            // These ids are handled only after the popup has been shown, since mPopupWindow is
            // used without a null check.
            case R.id.photograph:
                // 拍照
                mPopupWindow.dismiss();
                // The camera writes to mCropParams.uri, and result code 128 routes the answer into
                // CropHelper.handleResult.
                startActivityForResult(CropHelper.buildCaptureIntent(mCropParams.uri), 128);
                break;
            case R.id.photo_album:
                // 相册获取
                mPopupWindow.dismiss();
                // Gallery picks come back with request code 126.
                startActivityForResult(CropHelper.buildGalleryIntent(), 126);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These request codes are handed to CropHelper with this CropHandler; other codes are
        // ignored here.
        switch (requestCode) {
            case 126:
            case 127:
            case 128:
                CropHelper.handleResult(this, requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (mCropParams != null) {
            // Removes the cached crop file so the camera output does not outlive the screen.
            CropHelper.clearCachedCropFile(mCropParams.uri);
        }
        super.onDestroy();
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // The picture is shown at once from the local file, and its path in the tag makes the next
        // save upload it.
        image.setImageURI(uri);
        image.setTag(uri.getPath());
    }

    @Override
    public void onCropCancel() {

    }

    @Override
    public void onCropFailed(String message) {

    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    public Activity getContext() {
        return this;
    }
}
