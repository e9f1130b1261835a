/*
 * Renders the goods lines of an order as item_order_goods rows. The name comes from the nested
 * expand goods, while price and count come from the order line itself.
 */
package com.raltalor.housekeeping.adapter;

import android.content.Context;

import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.OrderServiceExpandInfo;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 订单里的衣物清单：名称、单价、件数
 */
public class OrderGoodsListAdapter extends CommonAdapter<OrderServiceExpandInfo> {

    public OrderGoodsListAdapter(Context context, List<OrderServiceExpandInfo> datas) {
        super(context, datas, R.layout.item_order_goods);
    }

    @Override
    public void convert(ViewHolder helper, OrderServiceExpandInfo item, int position) {
        // The name lives on the expand goods the order line points to.
        helper.setText(R.id.goods_name, item.expandGoods != null && item.expandGoods.name != null ? item.expandGoods.name : "");
        // Here the count field is amount rather than count, e.g. price 8 and amount 3 show "￥8/件"
        // and "x3".
        helper.setText(R.id.goods_price, "￥" + item.price + "/件");
        helper.setText(R.id.goods_number, "x" + item.amount);
    }
}
