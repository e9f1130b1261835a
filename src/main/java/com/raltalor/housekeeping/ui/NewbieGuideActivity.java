/*
 * One-time guide screen. Its only button stores "isfirst" as false so later launches skip the
 * guide, then opens MainActivity and removes this screen.
 */
package com.raltalor.housekeeping.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raltalor.housekeeping.R;
import com.zongyou.library.util.storage.PreferenceUtils;

/**
 * 新手引导：首次启动时显示一次，点“立即体验”进入首页，以后启动不再显示
 */
public class NewbieGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newbie_guide);
        findViewById(R.id.newbie_guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LoadingActivity shows this guide while "isfirst" is true (its default).
                PreferenceUtils.setValue(NewbieGuideActivity.this, "isfirst", false);
                startActivity(new Intent(NewbieGuideActivity.this, MainActivity.class));
                // Finishing drops the guide from the back stack, so pressing Back on the home
                // screen does not return here.
                finish();
            }
        });
    }
}
