/*
 * Collects free-text feedback and posts it to the server. The send button trims the text and
 * refuses it when nothing is left; otherwise it hands the text to ApiUtils.post as the single
 * "content" parameter. The reply decides the outcome. When O2OUtils.checkResponse accepts it, the
 * user is thanked and the screen closes. A network or parse failure only shows a generic error
 * toast and leaves the typed text in place for another try.
 */
package com.raltalor.housekeeping.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.result.BaseResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.ToastUtils;

import java.util.Collections;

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
                // Empty text is refused; anything else is sent, and only an accepted send thanks
                // the user and closes the screen.
                String content = mContentEditText.getText().toString().trim();
                // Trimming happens first, so input of only spaces or line breaks counts as empty
                // here: "  hi  " is sent as "hi", while "   " is refused.
                if (content.length() == 0) {
                    ToastUtils.show(FeedbackActivity.this, R.string.feedback_empty);
                    return;
                }
                // ApiUtils turns this map into the request's "data" field as JSON, for example
                // {"content":"hi"}, and adds the stored session values itself.
                ApiUtils.post(getApplicationContext(), "http://api.housekeeping.example/wap/v1/feedback.create",
                        Collections.singletonMap("content", content), BaseResult.class, new Response.Listener<BaseResult>() {
                            @Override
                            public void onResponse(BaseResult response) {
                                // When the reply is not accepted, neither finish nor the thanks
                                // toast runs, so the screen stays open with the text intact.
                                if (O2OUtils.checkResponse(getApplicationContext(), response)) {
                                    ToastUtils.show(getApplicationContext(), R.string.feedback_thanks);
                                    finish();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Covers both network failures and replies that could not be
                                // decoded into a BaseResult.
                                ToastUtils.show(getApplicationContext(), R.string.msg_error);
                            }
                        });
            }
        });
    }
}
