/*
 * Binds each SellerAppointHour to an item_appoint_time row, showing its hour and endHour and
 * styling the row by booking state. Slots with appointStatus 1 get gray text and no full marker,
 * with a pink background when isOk is set and white otherwise. Any other status gets a gray
 * background, lighter text and the full image shown.
 */
package com.raltalor.housekeeping.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.SellerAppointHour;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 预约时间数据适配器
 */
public class AppointTimeAdapter extends CommonAdapter<SellerAppointHour> {
    public AppointTimeAdapter(Context context, List<SellerAppointHour> datas) {
        super(context, datas, R.layout.item_appoint_time);
    }

    @Override
    public void convert(ViewHolder helper, SellerAppointHour item, int position) {
        TextView tvTime = helper.getView(R.id.tv_time);
        TextView tvState = helper.getView(R.id.tv_state);
        ImageView full_image = helper.getView(R.id.full_image);
        tvTime.setText(item.hour);
        // endHour goes into the state text view, not a separate status label.
        tvState.setText(item.endHour);
        //预约状态
        if (item.appointStatus == 1) {
            if (!item.isOk) {
                helper.getView(R.id.ll_container).setBackgroundColor(mContext.getResources().getColor(R.color.white));
            } else {
                helper.getView(R.id.ll_container).setBackgroundColor(mContext.getResources().getColor(R.color.pink));

            }
            tvTime.setTextColor(mContext.getResources().getColor(R.color.gray_text));
            tvState.setTextColor(mContext.getResources().getColor(R.color.gray_text));
            full_image.setVisibility(View.GONE);
        } else {
            helper.getView(R.id.ll_container).setBackgroundColor(mContext.getResources().getColor(R.color.gray));
            tvTime.setTextColor(mContext.getResources().getColor(R.color.shallow_gray_text));
            tvState.setTextColor(mContext.getResources().getColor(R.color.shallow_gray_text));
            full_image.setVisibility(View.VISIBLE);
        }
    }

}
