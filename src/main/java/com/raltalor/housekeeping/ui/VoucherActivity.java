/*
 * Hosts the voucher screen in one of two modes chosen by the isVoucherList extra, and lets the
 * user redeem an 8-character promo code. With the extra true it shows a tabbed voucher container
 * for browsing; otherwise it shows a single list in picking mode plus a button that leaves without
 * a voucher. A successful redemption clears the input and refreshes the first VoucherListFragment
 * it finds, looked up through the fragment tags set in onCreate.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.result.ValueVoucherResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.app.AppUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;

import java.util.HashMap;
import java.util.List;

public class VoucherActivity extends BaseActivity implements BaseActivity.TitleListener, View.OnClickListener {
    /**
     * Read once from the intent in onCreate; it decides both the fragment shown and the title.
     */
    private boolean mIsVoucherList;
    private EditText mPromoCodeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        mIsVoucherList = getIntent().getBooleanExtra("isVoucherList", false);
        setTitleListener(this);
        Fragment fragment;
        if (mIsVoucherList) {
            fragment = VoucherListContainerFragment.getInstance(null);
        } else {
            // The activity's false mode is the list's picking mode: the fragment gets
            // isVoucherList true, so tapping a row returns that voucher, and the not-use button is
            // revealed.
            Bundle bundle = new Bundle(1);
            bundle.putBoolean("isVoucherList", true);
            fragment = VoucherListFragment.getInstance(bundle);
            View view = mViewFinder.find(R.id.voucher_not_use);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }
        // The tag is the fragment's class name, which the redeem callback uses to find the tab
        // container.
        getSupportFragmentManager().beginTransaction().replace(R.id.voucher_frame, fragment, fragment.getClass().getName()).commit();
        mPromoCodeEditText = (EditText) mViewFinder.find(R.id.voucher_et);
        mViewFinder.find(R.id.voucher_recharge).setOnClickListener(this);
    }

    @Override
    public void setTitle(TextView tv, ImageButton btn, Button right) {
        tv.setText(mIsVoucherList ? R.string.label_coupon : R.string.select_vocher);
        right.setText(R.string.label_instruction);
        // The right title button hides the keyboard and opens the instructions page in
        // WebViewActivity.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideSoftInput(VoucherActivity.this);
                Intent intent = new Intent(VoucherActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://wap.housekeeping.example/More/instructions");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideSoftInput(this);
        switch (v.getId()) {
            case R.id.voucher_recharge:
                // A code must be exactly 8 characters; any other length only shows a toast and
                // sends no request.
                if (mPromoCodeEditText.length() != 8) {
                    ToastUtils.show(getApplicationContext(), R.string.msg_error_voucher_len);
                    mPromoCodeEditText.requestFocus(mPromoCodeEditText.length());
                } else if (NetworkUtils.isNetworkAvaiable(this)) {
                    // The loading dialog opened here is dismissed in both the success and the
                    // error callback.
                    CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading, VoucherActivity.class.getName());
                    HashMap<String, String> map = new HashMap<>(1);
                    map.put("sn", mPromoCodeEditText.getText().toString());
                    ApiUtils.post(getApplicationContext(), "http://api.housekeeping.example/wap/v1/user.promotion.exchange", map, ValueVoucherResult.class, new Response.Listener<ValueVoucherResult>() {
                        @Override
                        public void onResponse(ValueVoucherResult response) {
                            CustomDialogFragment.dismissDialog();
                            if (O2OUtils.checkResponse(getApplicationContext(), response)) {
                                ToastUtils.show(getApplicationContext(), R.string.msg_success_voucher);
                                // Emptying the field means a second tap fails the length check
                                // instead of sending the same code again.
                                mPromoCodeEditText.setText("");
                                // Only the first VoucherListFragment is refreshed: the usable tab
                                // among the tabs' fragments, else the picker's own list.
                                Fragment tabs = getSupportFragmentManager().findFragmentByTag(VoucherListContainerFragment.class.getName());
                                List<Fragment> fragments = (tabs != null ? tabs.getChildFragmentManager() : getSupportFragmentManager()).getFragments();
                                if (fragments != null) {
                                    int size = fragments.size();
                                    for (int i = 0; i < size; i++) {
                                        Fragment fragment = fragments.get(i);
                                        if (fragment instanceof VoucherListFragment) {
                                            VoucherListFragment listFragment = (VoucherListFragment) fragment;
                                            listFragment.onRefresh();
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CustomDialogFragment.dismissDialog();
                            // A request failure gets a generic redeem-error toast, and the typed
                            // code stays in the field.
                            ToastUtils.show(getApplicationContext(), R.string.msg_error_voucher);
                        }
                    });
                } else {
                    ToastUtils.show(getApplicationContext(), R.string.msg_error_network);
                }
                break;
            case R.id.voucher_not_use:
                // Returns RESULT_OK with no data extra, unlike a row tap in the list, which adds
                // the chosen voucher as data; this button is only made visible in picking mode.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
