/*
 * Shows the outcome of a successful recharge: the amount charged to the given mobile and the
 * service gift text. Both are built from the PromotionInfo in the "data" extra and the "mobile"
 * extra that RechargePayActivity supplies. The OK button only finishes the screen.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.PromotionInfo;

public class RechargePayResultActivity extends BaseActivity implements
        BaseActivity.TitleListener {

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_pay_result);
        setTitleListener(this);
        Intent data = getIntent();
        PromotionInfo promotionInfo = data.getParcelableExtra("data");
        String mobile = data.getStringExtra("mobile");
        String charge = String.valueOf(promotionInfo.conditionLimit);
        SpannableString spannableString = new SpannableString(getString(
                R.string.recharge_result_money, mobile, charge));
        // The formatted text is assumed to end with one character after the amount. For example,
        // with a length of 30 and the charge "200", indices 26 to 28 are colored.
        int start = spannableString.length() - charge.length() - 1;
        int end = spannableString.length() - 1;
        spannableString
                .setSpan(new ForegroundColorSpan(getResources().getColor(
                        R.color.textColorPrice)), start, end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) mViewFinder.find(R.id.recharge_money))
                .setText(spannableString);
        ((TextView) mViewFinder.find(R.id.recharge_service_give))
                .setText(getString(R.string.recharge_result_give,
                        String.valueOf(promotionInfo.money), promotionInfo.name,
                        String.valueOf(promotionInfo.conditionCount)));
        mViewFinder.find(R.id.recharge_result_ok).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Finishing returns to whatever is below this screen, since RechargePayActivity
                // has already finished itself.
                finishActivity();
            }
        });
    }
    
    @Override
    public void setTitle(TextView title, ImageButton left, Button right) {
        title.setText(R.string.msg_success_pay);
    }
}
