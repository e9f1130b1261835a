package com.raltalor.housekeeping.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltalor.housekeeping.R;
import com.zongyou.library.util.ToastUtils;

/**
 * 意见反馈：一个输入框和一个提交按钮
 */
public class FeedbackActivity extends BaseActivity implements BaseActivity.TitleListener {
    private EditText mContentEditText;

    @Override
    public void setTitle(TextView title, ImageButton left, Button right) {
        title.setText(R.string.feedback_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitleListener(this);
        mContentEditText = (EditText) findViewById(R.id.feedback_content_et);
        findViewById(R.id.feedback_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backend has no feedback method, so the text goes nowhere; empty text is
                // refused, anything else thanks the user and closes the screen.
                if (mContentEditText.getText().toString().trim().length() == 0) {
                    ToastUtils.show(FeedbackActivity.this, R.string.feedback_empty);
                    return;
                }
                ToastUtils.show(FeedbackActivity.this, R.string.feedback_thanks);
                finish();
            }
        });
    }
}
