/*
 * Keeps the running Application in a static field and, on process start, initialises the request
 * queue and JPush with it before any screen is created.
 */
package com.raltalor.housekeeping;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.zongyou.library.volley.RequestManager;

/**
 * 应用入口：保存实例（CacheManager 等用作 Context），初始化网络请求队列和推送。
 */
public class RaltalorApplication extends Application {
    /**
     * Set only in onCreate, so getInstance returns null if called before the Application exists.
     */
    private static RaltalorApplication mInstance;

    public static RaltalorApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        RequestManager.init(this);
        JPushInterface.init(this);
    }
}
