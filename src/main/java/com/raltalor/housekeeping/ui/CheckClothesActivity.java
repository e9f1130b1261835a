/*
 * Shows the goods of an order, passed in the "data" extra, as a list, and totals their item count
 * and price. The same list feeds both OrderGoodsListAdapter and the totals loop.
 */
package com.raltalor.housekeeping.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.adapter.OrderGoodsListAdapter;
import com.raltalor.housekeeping.model.OrderServiceExpandInfo;

import java.util.List;

public class CheckClothesActivity extends BaseActivity implements
		BaseActivity.TitleListener {
	private ListView goodsList;
	private OrderGoodsListAdapter messageGoodsAdapter;
	private List<OrderServiceExpandInfo> expands;
	private TextView allprice  ;
	private TextView all_count ;
	@Override
	public void setTitle(TextView title, ImageButton left, Button right) {
		title.setText(R.string.order_see_goods);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_clothes_layout);
		setTitleListener(this);
	    // The caller must put a serializable List of OrderServiceExpandInfo under "data".
	    expands = (List<OrderServiceExpandInfo>) getIntent().getSerializableExtra("data");

		goodsList = (ListView) findViewById(R.id.goods_list);
		 allprice = (TextView) findViewById(R.id.allprice);
		 all_count = (TextView) findViewById(R.id.all_count);
		messageGoodsAdapter = new OrderGoodsListAdapter(this,
				expands);
		goodsList.setAdapter(messageGoodsAdapter);
		
		int count= 0;
		int price= 0;
		// Without the extra, both total views keep their layout text.
		if (expands != null) {

			for (int i = 0; i < expands.size(); i++) {
				
				count = count + expands.get(i).amount;
				int amount = expands.get(i).amount;
				// Each unit price is multiplied by its amount in int arithmetic. For example,
				// items (2 × 15) and (1 × 30) give "3件" and "￥60".
				price = price + amount * expands.get(i).price;
			}
			allprice.setText("￥"+price);
			all_count.setText(count+"件");
		}
	}

}
