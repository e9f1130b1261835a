/*
 * Base for screens with the shared custom title bar. onCreate requests the custom-title feature,
 * the subclass sets its content view, and then setTitleListener installs the bar and hands its
 * three views to the listener. The remaining helpers look views up by ID.
 */
package com.raltalor.housekeeping.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalor.housekeeping.R;
import com.zongyou.library.app.AppUtils;
import com.zongyou.library.app.ViewFinder;

/**
 * 界面基类：使用自定义标题栏（左边返回按钮、中间标题、右边按钮）。
 * 子类在 setContentView 之后调用 setTitleListener，由 TitleListener 设置标题栏内容；
 * 不调用时可自行 setFeatureInt 换成别的标题栏布局。
 */
public class BaseActivity extends FragmentActivity {
    /**
     * Created in onCreate from this Activity, so subclasses can use it only after calling
     * super.onCreate.
     */
    protected ViewFinder mViewFinder;

    /**
     * 设置标题栏：title 标题，left 返回按钮（默认关闭界面），right 右边按钮（没有文字时不显示）
     */
    public interface TitleListener {
        void setTitle(TextView title, ImageButton left, Button right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 必须在 setContentView() 之前
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        mViewFinder = new ViewFinder(this);
    }

    /**
     * 在 setContentView 之后调用
     */
    public void setTitleListener(TitleListener listener) {
        // Must run before the lookups below, which search the window for the title bar's views.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        TextView title = (TextView) findViewById(R.id.title);
        ImageButton left = (ImageButton) findViewById(R.id.title_left);
        Button right = (Button) findViewById(R.id.title_right);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // The listener runs after the default back handler is set, so it may replace that handler.
        // It also runs before the emptiness check, so any text it puts on the right button keeps
        // the button visible.
        listener.setTitle(title, left, right);
        // INVISIBLE rather than GONE, so the empty button keeps its layout space.
        if (TextUtils.isEmpty(right.getText())) {
            right.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置界面中 TextView 的文字
     */
    public void setViewText(int viewId, CharSequence text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    /**
     * The text and image helpers cast the found view. A view of another type throws
     * ClassCastException, and an ID not in the layout gives a NullPointerException.
     */
    public void setViewText(int viewId, int textRes) {
        ((TextView) findViewById(viewId)).setText(textRes);
    }

    /**
     * 设置界面中 ImageView 的图片
     */
    public void setViewImage(int viewId, int drawableRes) {
        ((ImageView) findViewById(viewId)).setImageResource(drawableRes);
    }

    public void setViewVisible(int viewId, int visibility) {
        findViewById(viewId).setVisibility(visibility);
    }

    public void setViewClickListener(int viewId, View.OnClickListener listener) {
        findViewById(viewId).setOnClickListener(listener);
    }

    /**
     * 隐藏软键盘并关闭界面
     */
    public void finishActivity() {
        // The keyboard is hidden before finish so it is not left open once this window closes.
        AppUtils.hideSoftInput(this);
        finish();
    }
}
