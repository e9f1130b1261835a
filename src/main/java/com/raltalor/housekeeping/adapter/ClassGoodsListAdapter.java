/*
 * Lists ServiceExpand goods with a name, a price, a struck-through market price, an estimated day
 * count and a quantity stepper. The add and delete buttons change the count on the item in the
 * list itself, tell the GoodsCountLitener if one is set, and redraw. As a result the listener sees
 * the updated item, and the caller's list holds the chosen quantities.
 */
package com.raltalor.housekeeping.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.ServiceExpand;

import java.util.List;

public class ClassGoodsListAdapter extends BaseAdapter {
	private List<ServiceExpand> list;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Optional; when it is null the counts still change, but nothing outside the adapter is told.
	 */
	private GoodsCountLitener goodsCountLitener;

	public void setGoodsCountListener(GoodsCountLitener goodsCountLitener) {
		this.goodsCountLitener = goodsCountLitener;
	}

	public ClassGoodsListAdapter(Context context,
			List<ServiceExpand> list) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return ((null != list && 0 != list.size()) ? list.size() : 0);
	}

	/**
	 * Stores the reference rather than a copy, so the stepper buttons change the caller's own
	 * objects.
	 */
	public void setList(List<ServiceExpand> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.class_listgoods_item,
					null);
			holder.goods_name = (TextView) convertView
					.findViewById(R.id.goods_name);
			holder.goods_price = (TextView) convertView
					.findViewById(R.id.goods_price);
			holder.goods_oldprice = (TextView) convertView
					.findViewById(R.id.goods_oldprice);
			holder.goods_time= (TextView) convertView
					.findViewById(R.id.goods_time);
			holder.goods_number = (TextView) convertView
					.findViewById(R.id.goods_number);
			holder.goods_number_add = (ImageView) convertView
					.findViewById(R.id.goods_number_add);
			holder.goods_number_delete = (ImageView) convertView
					.findViewById(R.id.goods_number_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (null == list.get(position).name || "".equals(list.get(position).name)) {
			holder.goods_name.setText("");
		}else{
			holder.goods_name.setText(list.get(position).name);
		}

		// For price 30 the text is "￥30/件"; the span covers the last two characters, "/件", and
		// paints only that unit suffix gray.
		SpannableStringBuilder style = new SpannableStringBuilder("￥"+list.get(position).price+"/件");
		style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_text)), style.length()-2, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.goods_price.setText(style);
		// setFlags replaces all paint flags, which is why anti-aliasing is set again together with
		// the strike-through.
		holder.goods_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		holder.goods_oldprice.setText("￥"+list.get(position).marketPrice+"/件");

		// A day value of zero or less falls back to "预计1日" rather than showing zero.
		if(list.get(position).day > 0){
			holder.goods_time.setText("预计" + list.get(position).day + "日");
		}else{
			holder.goods_time.setText("预计1日");
		}


		// The delete button and the count are shown only while count is above zero, so the delete
		// button cannot lower a count below zero from the screen.
		if(list.get(position).count > 0){
			holder.goods_number_delete.setVisibility(View.VISIBLE);
			holder.goods_number.setVisibility(View.VISIBLE);
			holder.goods_number.setText("" + list.get(position).count);
		}else{
			holder.goods_number_delete.setVisibility(View.GONE);
			holder.goods_number.setVisibility(View.GONE);
		}

		// Listeners are set again on each bind because a recycled row may now show another
		// position; the final position captured here is the one clicks act on.
		holder.goods_number_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count changes before the listener runs, so addgoodscount receives the item
				// with its new value.
				list.get(position).count = list.get(position).count+1;
				if(goodsCountLitener!=null){
					goodsCountLitener.addgoodscount(list.get(position));
				}
				ClassGoodsListAdapter.this.notifyDataSetChanged();
			}
		});
		
		holder.goods_number_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				list.get(position).count = list.get(position).count-1;
				if(goodsCountLitener!=null){
					goodsCountLitener.deletegoodscount(list.get(position));
				}
				ClassGoodsListAdapter.this.notifyDataSetChanged();
			}
		});

		return convertView;
	}

	private class ViewHolder {

		public TextView goods_name;
		public TextView goods_price;
		public TextView goods_oldprice;
		public TextView goods_time;
		public TextView goods_number;
		public ImageView goods_number_add;
		public ImageView goods_number_delete;
	}

	public interface GoodsCountLitener{
		public void addgoodscount(ServiceExpand info);
		public void deletegoodscount(ServiceExpand info);
	}
}
