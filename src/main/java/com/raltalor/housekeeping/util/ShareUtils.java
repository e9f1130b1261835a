/*
 * Shares a web page through ShareSDK, to one named platform or to a list of platforms in turn. In
 * the chained form each platform's callback starts the next, with progress kept in a static index
 * shared by all calls; until it returns to zero, new chained calls do nothing.
 */
package com.raltalor.housekeeping.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public final class ShareUtils {

    public static final String[] PLATFORMS = {SinaWeibo.NAME, WechatMoments.NAME, Wechat.NAME, QQ.NAME};

    /**
     * Position of the next platform in the running chain; zero means no chain is in progress.
     */
    private static int index = 0;

    public static void share(Context context, String platform, String logoUrl, String title, String text, String url, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(url); // 标题的超链接
        sp.setText(text);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl(url);
        sp.setImageUrl(logoUrl);

        Platform plat = ShareSDK.getPlatform(platform);
        plat.setPlatformActionListener(listener);
        plat.share(sp);
    }

    public static synchronized void share(final Context context, final String[] platforms, final String logoUrl, final String title, final String text, final String url) {
        // Expects at least one platform, since the first element is read unchecked.
        if (index == 0) {

            PlatformActionListener listener = new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    // Error, completion and cancel all advance the chain alike, so a failed or
                    // cancelled platform does not stop the rest.
                    if (index < platforms.length) {
                        share(context, platforms[index++], logoUrl, title, text, url, this);
                    } else {
                        index = 0;
                    }
                }

                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    if (index < platforms.length) {
                        share(context, platforms[index++], logoUrl, title, text, url, this);
                    } else {
                        index = 0;
                    }

                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (index < platforms.length) {
                        share(context, platforms[index++], logoUrl, title, text, url, this);
                    } else {
                        index = 0;
                    }
                }
            };

            // With two platforms: this shares the first and sets index 1; its callback shares the
            // second and sets 2; the next callback resets it to 0.
            share(context, platforms[index++], logoUrl, title, text, url, listener);
        }
    }
}
