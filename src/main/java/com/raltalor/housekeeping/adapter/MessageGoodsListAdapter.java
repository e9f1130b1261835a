/*
 * Shows each chosen ServiceExpand as one item_message_goods row with its name, unit price and
 * piece count, read straight from the item's fields.
 */
package com.raltalor.housekeeping.adapter;

import android.content.Context;

import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.ServiceExpand;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 下单页的已选商品：名称、单价、件数
 */
public class MessageGoodsListAdapter extends CommonAdapter<ServiceExpand> {

    public MessageGoodsListAdapter(Context context, List<ServiceExpand> datas) {
        super(context, datas, R.layout.item_message_goods);
    }

    @Override
    public void convert(ViewHolder helper, ServiceExpand item, int position) {
        helper.setText(R.id.goods_name, item.name == null ? "" : item.name);
        // The price is joined by string concatenation with no formatting or rounding, e.g. price
        // 12.5 renders as "￥12.5/件".
        helper.setText(R.id.goods_price, "￥" + item.price + "/件");
        helper.setText(R.id.goods_number, "x" + item.count);
    }
}
