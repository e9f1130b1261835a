/*
 * Caches the service-category list and the home banner list as files through FileUtils, under the
 * keys CATEGORY and BANNER, behind a lazily created singleton. Each save writes a whole object,
 * each get reads it back as the given class, and clearAll can delete both files before dropping
 * the instance.
 */
package com.raltalor.housekeeping;

import android.content.Context;

import com.raltalor.housekeeping.model.result.BannerListResultInfo;
import com.raltalor.housekeeping.model.result.ConfigCategoryListResultInfo;
import com.zongyou.library.util.FileUtils;
import com.zongyou.library.util.LogUtils;

public final class CacheManager {
    private static final String LOG_TAG = CacheManager.class.getSimpleName();
    private static CacheManager mInstance;
    /**
     * Taken once when the singleton is constructed and used for every file call that follows.
     */
    private final Context mContext = RaltalorApplication.getInstance();

    private CacheManager() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create their own instance.
     */
    public static synchronized CacheManager getCacheManager() {
        if (mInstance == null) {
            mInstance = new CacheManager();
        }
        return mInstance;
    }

    /**
     * 保存服务列表
     */
    public void saveCategory(ConfigCategoryListResultInfo info) {
        FileUtils.writeObjectFile(mContext, CATEGORY, info);
    }

    /**
     * 得到服务列表
     */
    public ConfigCategoryListResultInfo getCategory() {
        return FileUtils.readObjectFile(mContext, CATEGORY, ConfigCategoryListResultInfo.class);
    }

    /**
     * 保存首页广告图
     */
    public void saveBanner(BannerListResultInfo info) {
        FileUtils.writeObjectFile(mContext, BANNER, info);
    }

    /**
     * 得到首页广告图
     */
    public BannerListResultInfo getBanner() {
        return FileUtils.readObjectFile(mContext, BANNER, BannerListResultInfo.class);
    }

    /**
     * 删除所有数据
     */
    public void clearAll(boolean isClear) {
        LogUtils.d(LOG_TAG, " are you clearAll file " + isClear + " b");
        if (isClear) {
            FileUtils.deleteFile(mContext, BANNER);
            FileUtils.deleteFile(mContext, CATEGORY);
        }
        // Clearing the reference makes the next getCacheManager call build a new instance, whether
        // or not the files were deleted.
        mInstance = null;
    }

    public static final String BANNER = "banner";
    public static final String CATEGORY = "category";// 服务分类
}
