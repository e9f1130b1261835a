/*
 * Splash screen that shows a full-screen image in portrait and initializes the app configuration.
 * After three seconds it starts the next screen and finishes itself.
 */
package com.raltalor.housekeeping.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltalor.housekeeping.BuildConfig;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.service.O2OService;
import com.zongyou.library.util.storage.PreferenceUtils;

/**
 * 启动界面
 * 
 * 
 */
public class LoadingActivity extends Activity {
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ImageView iv = new ImageView(this);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setBackgroundResource(R.mipmap.fullscreen);

        setContentView(iv);
        O2OService.initConfig(getApplicationContext());

        // Total and interval are both 3000 ms, so the timer acts as a single delay; only onFinish
        // does any work.
        mTimer = new CountDownTimer(3000, 3000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // This build flag skips the guide and always goes to the main screen.
                if (BuildConfig.isXiuge) {
                    startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                    finish();
                    return;
                }

                // The "isfirst" preference defaults to true, so a fresh install sees the guide;
                // this class only reads the value.
                if (PreferenceUtils.getValue(LoadingActivity.this, "isfirst", true)) {
                    startActivity(new Intent(LoadingActivity.this, NewbieGuideActivity.class));
                } else {
                    startActivity(new Intent(LoadingActivity.this, MainActivity.class));
                }
                finish();
            }
        }.start();

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from starting a screen after the splash is destroyed, e.g.
        // when the user leaves within the three seconds.
        mTimer.cancel();
        super.onDestroy();
    }
}
