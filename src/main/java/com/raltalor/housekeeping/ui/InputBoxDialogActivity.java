/*
 * Dialog-styled screen for editing a note. It pre-fills any text passed under "data"; OK returns
 * the current text under "content" with result code 100, and cancel closes without setting a
 * result.
 */
package com.raltalor.housekeeping.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.raltalor.housekeeping.R;

/**
 * 备注输入框（对话框样式）：预填 "data"，确定后以结果码 100 和 "content" 返回，最多 50 字
 */
public class InputBoxDialogActivity extends Activity {
    private EditText mInputEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_box_dialog);
        mInputEditText = (EditText) findViewById(R.id.input_box_et);
        String value = getIntent().getStringExtra("data");
        if (value != null) {
            mInputEditText.setText(value);
            // Places the cursor after the pre-filled text, so typing continues the note instead of
            // inserting at its start.
            mInputEditText.setSelection(mInputEditText.getText().length());
        }
        findViewById(R.id.input_box_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PlaceOrderActivity reads the text back for request 101 when the result code is 100.
                Intent intent = new Intent();
                intent.putExtra("content", mInputEditText.getText().toString());
                // The code is 100 rather than RESULT_OK, so callers must compare against 100 to
                // read the text.
                setResult(100, intent);
                finish();
            }
        });
        findViewById(R.id.input_box_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no setResult call, the caller receives RESULT_CANCELED and a null data
                // intent.
                finish();
            }
        });
    }
}
