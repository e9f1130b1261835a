/*
 * Shows a share screen with the site's QR code image and four buttons that send the site name,
 * description, QR code image and a fixed QR page link to a social platform through ShareUtils.
 * onCreate loads the config from preferences, and every share click reads it again. Each button's
 * tag holds its platform name from ShareUtils.PLATFORMS, so a single case group in onClick serves
 * all four buttons. The title's right button opens an invitation page in WebViewActivity.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.toolbox.NetworkImageView;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.ConfigInfo;
import com.raltalor.housekeeping.util.ShareUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;

import java.util.HashMap;

/**
 * Use-description： 分享
 */
public class ShareActivity extends BaseActivity implements BaseActivity.TitleListener, View.OnClickListener {

    private ConfigInfo mConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setTitleListener(this);
        mConfig = PreferenceUtils.getObject(this, ConfigInfo.class);
        mViewFinder.find(R.id.share_weibo).setOnClickListener(this);
        // Tags map the buttons to ShareUtils.PLATFORMS entries 0 to 3; onClick passes the tag's
        // text as the platform.
        mViewFinder.find(R.id.share_weibo).setTag(ShareUtils.PLATFORMS[0]);
        mViewFinder.find(R.id.share_wechat_moments).setOnClickListener(this);
        mViewFinder.find(R.id.share_wechat_moments).setTag(ShareUtils.PLATFORMS[1]);
        mViewFinder.find(R.id.share_wechat).setOnClickListener(this);
        mViewFinder.find(R.id.share_wechat).setTag(ShareUtils.PLATFORMS[2]);
        mViewFinder.find(R.id.share_qq).setOnClickListener(this);
        mViewFinder.find(R.id.share_qq).setTag(ShareUtils.PLATFORMS[3]);
        NetworkImageView niv = (NetworkImageView) mViewFinder.find(R.id.share_qrcode_image);
        // The QR code URL from the config is loaded through the shared Volley image loader.
        niv.setImageUrl(mConfig.wapQrcode, RequestManager.getImageLoader());
    }

    @Override
    public void setTitle(TextView title, ImageButton left, Button right) {
        title.setText(R.string.share);
        right.setText(R.string.share_invitation);
        // The right button reuses this listener and is handled by the title_right case in onClick.
        right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right: {
                Intent mIntent = new Intent(this, WebViewActivity.class);
                mIntent.putExtra("url", "http://wap.service-host.example/More/detail?code=10");
                startActivity(mIntent);
                break;
            }
            case R.id.share_weibo:
            case R.id.share_wechat_moments:
            case R.id.share_wechat:
            case R.id.share_qq:
                // Each share's outcome is reported only as a toast, for completion, error or
                // cancel.
                ShareUtils.share(getApplicationContext(), v.getTag().toString(), mConfig.wapQrcode, mConfig.siteName, mConfig.siteDesc, "http://wap.service-host.example/Index/qrcode", new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                        ToastUtils.show(getApplicationContext(), R.string.share_completed);
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        ToastUtils.show(getApplicationContext(), R.string.share_failed);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastUtils.show(getApplicationContext(), R.string.share_canceled);
                    }
                });
                break;
        }
    }


}
