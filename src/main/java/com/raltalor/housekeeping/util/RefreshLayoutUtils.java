/*
 * Sets up a SwipeRefreshLayout in one call: attaches the refresh listener, gives the spinner a
 * four-colour scheme taken from the caller's resource ids or a default framework set, and can
 * switch the spinner on at once.
 */
package com.raltalor.housekeeping.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;

import com.raltalor.housekeeping.R;

public class RefreshLayoutUtils {

    
    /** 
     * 初始化下拉刷新控件 
     * 
     * @param swipeRefreshLayout 下拉刷新控件 
     * @param listener OnRefreshListener监听者 
     * @param isShow 是否立刻显示刷新Loading， 一般在第一次刷新，及下拉刷新时才会用到 
     * @param colorResIds 刷新Loading颜色组，默认为Android谷歌的四色（蓝、绿、橙、红） 
     */  
    public static final void initSwipeRefreshLayout(Context context, SwipeRefreshLayout swipeRefreshLayout,  
            SwipeRefreshLayout.OnRefreshListener listener, boolean isShow, int...colorResIds) {  
        //设置监听  
        swipeRefreshLayout.setOnRefreshListener(listener);  
          
        //设置下拉刷新loading的颜色  
        if(colorResIds.length == 0) {  
            swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,  
                    android.R.color.holo_green_light, android.R.color.holo_orange_light,  
                    android.R.color.holo_red_light);  
        } else {  
            int n = colorResIds.length;
            // The four colour slots are filled by cycling the given ids: with ids A and B the
            // slots get A, B, A, B; with one id all four are that id; ids beyond the fourth are
            // ignored.
            swipeRefreshLayout.setColorScheme(colorResIds[0], colorResIds[1 % n], colorResIds[2 % n], colorResIds[3 % n]);  
        }  
          
        if(isShow) {  
            showSwipeRefreshLayout(context, swipeRefreshLayout);  
        }  
    }  
      
    /** 
     * 显示刷新Loading 
     */  
    private static void showSwipeRefreshLayout(Context context, SwipeRefreshLayout swipeRefreshLayout) {  
        swipeRefreshLayout.setRefreshing(true);  
    }  
}
