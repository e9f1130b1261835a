/*
 * Fills seller rows with logo, name, badges, average price, order count, credit-rank icon and
 * distance from the user. The user's position is read once from preferences when the adapter is
 * built, and each row's distance is computed against it on every bind.
 */
package com.raltalor.housekeeping.adapter;

import android.content.Context;
import android.view.View;

import com.tencent.map.geolocation.TencentLocationUtils;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.PointInfo;
import com.raltalor.housekeeping.model.SellerInfo;
import com.zongyou.library.util.NumberUtils;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.util.List;

public class SellerListAdapter extends CommonAdapter<SellerInfo> {

    /**
     * User position from preferences: x holds latitude and y longitude; it stays (0, 0) when
     * nothing was stored.
     */
    private PointInfo mPt;

    public SellerListAdapter(Context context, List<SellerInfo> datas) {
        super(context, datas, R.layout.item_service_personal);
        initGeo();
    }

    protected void initGeo() {
        mPt = new PointInfo(0, 0);
        try {
            // Both values are stored as strings. An unparsable one throws before its field is set;
            // for example, a bad latitude leaves (0, 0), so every row's distance is 0.
            String slat = PreferenceUtils.getValue(mContext, "Latitude", "0.0");
            String slng = PreferenceUtils.getValue(mContext, "Longitude", "0.0");
            mPt.x = Double.parseDouble(slat);
            mPt.y = Double.parseDouble(slng);
        } catch (Exception e) {

        }
    }

    protected double getDistance(PointInfo point) {
        double distance = 0.0;
        // A non-positive latitude on either side counts as unknown and gives 0. Otherwise the
        // distance in meters is divided by 1000 for kilometers, so 2345 m becomes 2.345 and is
        // shown as 2.35.
        if (mPt.x <= 0 || point.x <= 0) {
            distance = 0.0;
        } else {
            distance = TencentLocationUtils.distanceBetween(point.x, point.y, mPt.x, mPt.y) / 1000;
        }
        return distance;
    }

    @Override
    public void convert(ViewHolder helper, SellerInfo item, int position) {
        helper.setImageUrl(R.id.iv_head, item.logo, RequestManager.getImageLoader(), R.drawable.ic_loading);
        helper.setText(R.id.tv_name, item.name);
        // Any nonzero flag shows the badge, and 0 hides it.
        helper.setViewVisible(R.id.iv_zz_auth, item.isCertification == 0 ? View.GONE : View.VISIBLE);
        helper.setViewVisible(R.id.iv_sf_auth, item.isAuthenticate == 0 ? View.GONE : View.VISIBLE);
        // A recycled row still shows the last seller's values; a seller without them shows none.
        helper.setText(R.id.tv_price, "");
        helper.setText(R.id.tv_times, "");
        helper.setImageUrl(R.id.iv_level, null, RequestManager.getImageLoader(), 0);
        helper.setText(R.id.tv_distance, "");
        // Without extend data the row keeps the blanks set above, and the level icon stays empty
        // when there is no credit rank.
        if (item.extend != null) {
            helper.setText(R.id.tv_price, "￥" + NumberUtils.formatDecimal2(item.extend.goodsAvgPrice));
            helper.setText(R.id.tv_times, String.format("接单%d次", item.extend.orderCount));
            if (item.extend.creditRank != null) {
                helper.setImageUrl(R.id.iv_level, item.extend.creditRank.icon, RequestManager.getImageLoader(), R.drawable.ic_diamond);
            }
        }
        // Rows without a map point keep the blank distance.
        if (item.mapPoint != null) {
            helper.setText(R.id.tv_distance, String.format("距离%.2f公里", getDistance(item.mapPoint)));
        }
    }
}
