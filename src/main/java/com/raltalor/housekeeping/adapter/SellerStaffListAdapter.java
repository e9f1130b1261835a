/*
 * Shows staff rows with name, job number and avatar from a list the adapter holds by reference.
 * addList and cleanList change that list in place without calling notifyDataSetChanged, so the
 * caller does that afterwards; getList returns the same list.
 */
package com.raltalor.housekeeping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.SellerStaffInfo;
import com.zongyou.library.volley.RequestManager;

import java.util.List;

public class SellerStaffListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private List<SellerStaffInfo> list;

	public SellerStaffListAdapter(Context context,List<SellerStaffInfo> list){
		this.context = context;
		this.list=list;
		this.layoutInflater=LayoutInflater.from(context);
	}

	public void addList(List<SellerStaffInfo> list){
		this.list.addAll(list);
	}
	
	public void cleanList(){
		this.list.clear();
	}
	public int getCount() {
		// A null list counts as empty.
		return list == null||list.size()==0 ? 0 : list.size();
	}
	public List<SellerStaffInfo> getList() {
		return list;
	}

	public Object getItem(int position) {
		// Throws for a position outside the list.
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each row is inflated once and reused through the holder kept in its tag. Every field is
	 * reset on each bind, so a recycled row never keeps another staff member's text or picture.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_sellerstaff_service, null);
			holder.service_name=(TextView) convertView.findViewById(R.id.service_name);
			holder.service_number=(TextView) convertView.findViewById(R.id.service_number);
			holder.service_image=(NetworkImageView) convertView.findViewById(R.id.service_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		if(list.get(position).name!=null){
			holder.service_name.setText(list.get(position).name);
		}else{
			holder.service_name.setText("");
		}

		if(list.get(position).jobNumber!=null){ 
			holder.service_number.setText(list.get(position).jobNumber);
		}else{
			holder.service_number.setText("");
		}
		// The default and error icons are set on every bind and cover the loading and failed
		// cases.
		holder.service_image.setDefaultImageResId(R.drawable.default_ico);		
		holder.service_image.setErrorImageResId(R.drawable.default_ico);
		if(list.get(position).avatar!=null){
			holder.service_image.setImageUrl(list.get(position).avatar, RequestManager.getImageLoader());		
		}else{
			// A null url cancels the recycled row's request and shows the default icon.
			holder.service_image.setImageUrl(null, RequestManager.getImageLoader());
		}

		return convertView;
	}
	private class ViewHolder{
		public TextView service_name,service_number;
		public NetworkImageView service_image;
	}

}
