/*
 * Hosts a voucher list in picking mode under the voucher-buy title, with a button that opens
 * ActivityListActivity.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltalor.housekeeping.R;

public class VoucherListActivity extends BaseActivity implements BaseActivity.TitleListener {
    public final static int RESULT = 0x58;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_list);
        setTitleListener(this);
        // The list picks: a tapped voucher goes back to the order as "data".
        Bundle bundle = new Bundle(1);
        bundle.putBoolean("isVoucherList", true);
        getSupportFragmentManager().beginTransaction().replace(R.id.voucher_frame, VoucherListFragment.getInstance(bundle), VoucherListFragment.class.getName()).commit();
        // The buy button only starts ActivityListActivity; on return the list fragment reloads
        // page 1 in its own onResume.
        mViewFinder.find(R.id.voucher_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VoucherListActivity.this, ActivityListActivity.class));
            }
        });
    }

    @Override
    public void setTitle(TextView tv, ImageButton btn, Button btn_exit) {
        tv.setText(R.string.voucher_buy);
    }
}
