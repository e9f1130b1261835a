/*
 * Lists SellerStaffInfo staff with avatar, name, sex icon, order count and age, and lets the user
 * pick one. Picking returns the staff name and id to the hosting Activity as RESULT_OK and
 * finishes it, which is why the adapter takes an Activity rather than a plain Context. addAll and
 * clear change the held list in place and redraw, while setListData only swaps the reference and
 * leaves the redraw to the caller.
 */
package com.raltalor.housekeeping.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.SellerStaffInfo;
import com.zongyou.library.volley.RequestManager;
import com.zongyou.library.widget.CircleImageView;

import java.util.List;

public class PersonSelectionAdapter extends BaseAdapter {
	private List<SellerStaffInfo> listinfos;
	private Activity mContext;
	private LayoutInflater layoutInflater;
	private boolean mIsCollect;

	/**
	 * Appends to the list given in the constructor or setListData, so that list must be mutable
	 * and not null.
	 */
	public void addAll(List<SellerStaffInfo> list) {
		this.listinfos.addAll(list);
		notifyDataSetChanged();
	}

	public void clear() {
		this.listinfos.clear();
		notifyDataSetChanged();
	}

	public PersonSelectionAdapter(Activity context,
			List<SellerStaffInfo> listinfos) {
		this.mContext = context;
		layoutInflater = LayoutInflater.from(context);
		this.listinfos = listinfos;
	}

	public void setListData(List<SellerStaffInfo> listinfos) {
		this.listinfos = listinfos;
	}

	@Override
	public int getCount() {
		return ((null != listinfos && 0 != listinfos.size()) ? listinfos.size()
				: 0);
	}

	@Override
	public Object getItem(int position) {
		return listinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setCollect(boolean isCollect) {
		mIsCollect = isCollect;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.person_selection_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			holder.year_text = (TextView) convertView
					.findViewById(R.id.year_text);
			holder.person_type_bt = (TextView) convertView
					.findViewById(R.id.person_type_bt);
			holder.iv_head = (CircleImageView) convertView
					.findViewById(R.id.iv_head);
			holder.person_count = (TextView) convertView
					.findViewById(R.id.person_count);
			holder.sex_image = (ImageView) convertView
					.findViewById(R.id.sex_image);
			holder.server_image = (ImageView) convertView
					.findViewById(R.id.server_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SellerStaffInfo info = listinfos.get(position);
		if (!TextUtils.isEmpty(info.name)) {
			holder.tv_name.setText(listinfos.get(position).name);
		} else {
			holder.tv_name.setText("");
		}
		// The placeholder and error images are set on every bind, so a recycled row falls back to
		// the default portrait.
		holder.iv_head.setDefaultImageResId(R.drawable.nologin_portrait);
		holder.iv_head.setErrorImageResId(R.drawable.nologin_portrait);
		// Both branches call setImageUrl, so a recycled row always replaces the previous staff
		// member's avatar request.
		if (!TextUtils.isEmpty(listinfos.get(position).avatar)) {
			holder.iv_head.setImageUrl(listinfos.get(position).avatar,
					RequestManager.getImageLoader());
		} else {
			holder.iv_head.setImageUrl("", RequestManager.getImageLoader());
		}
		// sex 1 shows sex_boys; every other value, including 0 and unknown codes, shows sex_giles.
		if (listinfos.get(position).sex == 1) {
			holder.sex_image.setImageResource(R.drawable.sex_boys);
		} else {
			holder.sex_image.setImageResource(R.drawable.sex_giles);
		}

		// When extend is missing, the order count reads as 0.
		if (null != listinfos.get(position).extend) {
			holder.person_count.setText("接单次数"
					+ listinfos.get(position).extend.orderCount + "次");
		} else {
			holder.person_count.setText("接单次数0次");
		}

		// isCanService 0 shows the server_image marker and hides the select button, so such staff
		// cannot be picked; any other value shows the button.
		if (listinfos.get(position).isCanService == 0) {
			holder.server_image.setVisibility(View.VISIBLE);
			holder.person_type_bt.setVisibility(View.GONE);
		} else {
			holder.server_image.setVisibility(View.GONE);
			holder.person_type_bt.setVisibility(View.VISIBLE);
		}

		holder.year_text.setText(listinfos.get(position).age + "岁");
		holder.person_type_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// name and sellerId are read from the list at click time using the captured
				// position, and sellerId is the id turned into a String.
				Intent resultIntent = new Intent();
				resultIntent.putExtra("name", listinfos.get(position).name);
				resultIntent.putExtra("sellerId",""+listinfos.get(position).id);
				// setResult comes before finish so that the result reaches the activity that
				// started this one for a result.
				mContext.setResult(Activity.RESULT_OK, resultIntent);
				mContext.finish();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		public TextView tv_name;
		public CircleImageView iv_head;
		public ImageView sex_image;
		public TextView person_count;
		public TextView person_type_bt;
		public TextView year_text;
		public ImageView server_image;

	}
}
