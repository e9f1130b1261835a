/*
 * Lists goods with a price and a quantity stepper. The plus and minus buttons change the count
 * stored on each ServiceExpand item and then report that item to an optional listener. The count
 * text is written only during binding, so a changed count shows once the row is bound again.
 * setList swaps in a new list and redraws.
 */
package com.raltalor.housekeeping.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.ServiceExpand;

import java.util.List;

public class ShopGoodsListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<ServiceExpand> list;
	/**
	 * Optional: when null, clicks still change counts but nothing is reported.
	 */
	private GoodsCountLitener goodsCountLitener;
	
	public void setGoodsCountListener(GoodsCountLitener goodsCountLitener){
		this.goodsCountLitener = goodsCountLitener;
	}

	public ShopGoodsListAdapter(Context context,List<ServiceExpand> list){
		this.context = context;
		this.list=list;
		this.layoutInflater=LayoutInflater.from(context);
	}

	public int getCount() {
		return list == null||list.size()==0 ? 0 : list.size();
	}
	public void setList(List<ServiceExpand> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.shop_listgoods_item, null);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
			holder.goods_number=(TextView) convertView.findViewById(R.id.goods_number);
			holder.goods_number_add=(ImageView) convertView.findViewById(R.id.goods_number_add);
			holder.goods_number_delete= (ImageView) convertView.findViewById(R.id.goods_number_delete);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		// A null or empty name shows as blank, so a recycled row drops its earlier name.
		if(list.get(position).name!=null&&!"".equals(list.get(position).name)){
			holder.goods_name.setText(list.get(position).name);
		}else{
			holder.goods_name.setText("");
		}
		
		// The last two characters, "/件", are grayed. For "￥12/件", length 5, the span covers 3 to
		// 5.
		SpannableStringBuilder style=new SpannableStringBuilder("￥"+list.get(position).price+"/件");   
		style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray_text)),style.length()-2,style.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
		holder.goods_price.setText(style);   
		// Listeners are set again on every bind, so a recycled row's buttons act on the position
		// it now shows.
		holder.goods_number_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plus has no upper bound.
				list.get(position).count+=1;
				if(goodsCountLitener!=null){
					goodsCountLitener.addgoodscount(list.get(position));
				}			
			}
		});
		holder.goods_number_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A count already at zero stays there and nothing is reported.
				if(list.get(position).count <= 0) return;
				list.get(position).count-=1;
				if(goodsCountLitener!=null){
					goodsCountLitener.deletegoodscount(list.get(position));
				}					
			}
		});
		holder.goods_number.setText(""+list.get(position).count);
		return convertView;
	}
	private class ViewHolder{
		public TextView goods_name,goods_price,goods_number;	
		public ImageView goods_number_delete,goods_number_add;
	}
	
	/**
	 * Both methods are called after the count has changed, with the changed item.
	 */
	public  interface GoodsCountLitener{   
		public void addgoodscount(ServiceExpand info);
		public void deletegoodscount(ServiceExpand info);
	}  

}
