/*
 * Lets the user choose a car brand from a list grouped under initial letters and returns the
 * chosen Brand to the caller. loadData fetches all brands, folds them into mDatas as
 * BrandGroupInfo groups, and only after that attaches the hand-written ExpandableListAdapter and
 * expands every group. The adapter reads mDatas directly for counts, group labels and child rows.
 * Tapping a brand sets RESULT_OK with the brand under "data" and finishes.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.Brand;
import com.raltalor.housekeeping.model.BrandGroupInfo;
import com.raltalor.housekeeping.model.result.BrandListResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class CarVehicleBrandListActivity extends BaseActivity
									implements BaseActivity.TitleListener {
	private ExpandableListView mExpandableListView;
	private ExpandableListAdapter mAdapter;
	/**
	 * Only ever appended to, and loadData is called from onCreate alone, so it is filled once per
	 * activity.
	 */
	private List<BrandGroupInfo> mDatas = new ArrayList<BrandGroupInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_list);
		setTitleListener(this);
		
		// Its observer methods ignore observers and isEmpty returns false, so the list view learns
		// of the data only through setAdapter, which loadData calls after mDatas is filled.
		mAdapter = new ExpandableListAdapter() {
			
			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {
			}
			
			@Override
			public void registerDataSetObserver(DataSetObserver observer) {
			}
			
			@Override
			public boolean isEmpty() {
				return false;
			}
			
			@Override
			public boolean hasStableIds() {
				return false;
			}
			
			@Override
			public int getGroupCount() {
				return mDatas.size();
			}
			
			@Override
			public long getGroupId(int groupPosition) {
				// Ids are plain positions and hasStableIds reports false.
				return groupPosition;
			}
			
			@Override
			public Object getGroup(int groupPosition) {
				// Labels show the upper-cased initial, while the grouping in loadData compares
				// initials as received.
				return Character.toUpperCase(mDatas.get(groupPosition).letter);
			}
			
			@Override
			public int getChildrenCount(int groupPosition) {
				return mDatas.get(groupPosition).childs.size();
			}
			
			@Override
			public long getCombinedGroupId(long groupId) {
				return 0;
			}
			
			@Override
			public long getCombinedChildId(long groupId, long childId) {
				return 0;
			}
			
			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}
			
			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}
			
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return mDatas.get(groupPosition).childs.get(childPosition);
			}
			
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
					ViewGroup parent) {
				// Headers are plain TextViews built in code; the styling below is applied on every
				// call, so recycled views get it too.
				if (convertView == null) {
					convertView = new TextView(
								CarVehicleBrandListActivity.this);
				}
				((TextView) convertView).setTextColor(getResources().getColor(R.color.gray_text));
				((TextView) convertView).setText(getGroup(groupPosition).toString());
				// A clickable header takes the tap itself, so ExpandableListView gets no group
				// click and groups stay expanded.
				convertView.setClickable(true);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.text_view_height_small)));
				((TextView) convertView).setGravity(Gravity.CENTER_VERTICAL);
				convertView.setPadding(
						getResources().getDimensionPixelSize(R.dimen.margin), 0, 0, 0);
				return convertView;
			}
			
			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
					View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Inflated with parent for layout params but not attached; recycled rows are
					// reused as they are.
					convertView = getLayoutInflater().inflate(R.layout.item_brand, parent, false);
				}
				Brand brand = (Brand) getChild(groupPosition, childPosition);
				NetworkImageView networkImageView = (NetworkImageView) convertView.findViewById(R.id.brand_list_img);
				// The placeholder shows while the logo loads and when loading fails.
				networkImageView.setDefaultImageResId(R.drawable.ic_default);
				networkImageView.setErrorImageResId(R.drawable.ic_default);
				networkImageView.setImageUrl(brand.logo, RequestManager.getImageLoader());
				((TextView) convertView.findViewById(R.id.brand_list_name)).setText(brand.name);
				return convertView;
			}
			
			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}
			
			@Override
			public void onGroupExpanded(int groupPosition) {
			}
			
			@Override 
			public void onGroupCollapsed(int groupPosition) {
			}
		};
		mExpandableListView = (ExpandableListView) mViewFinder.find(android.R.id.list);
		loadData();
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				Intent data = new Intent();
				// getChild yields the Brand from mDatas, cast to Parcelable so it can ride in the
				// result extra.
				data.putExtra("data", (Parcelable) parent.getExpandableListAdapter().getChild(groupPosition, childPosition));
				setResult(RESULT_OK, data);
				finishActivity();
				return true;
			}
		});
	}

	private void loadData() {
		if (NetworkUtils.isNetworkAvaiable(this)) {
			// The loading dialog is dismissed in both the success and error listeners.
			CustomDialogFragment.show(getSupportFragmentManager(), R.string.msg_loading,
					CarVehicleBrandListActivity.class.getName());
			ApiUtils.post(this, "http://api.carservice.example/wap/v1/carbrand.lists", null,
					BrandListResult.class, 
					new Response.Listener<BrandListResult>() {
						@Override
						public void onResponse(BrandListResult response) {
							CustomDialogFragment.dismissDialog();
							if (O2OUtils.checkResponse(CarVehicleBrandListActivity.this, response)) {
								if (!ArraysUtils.isEmpty(response.data)) {
									// group consecutive brands by their initial letter
									for (Brand brand : response.data) {
										BrandGroupInfo brandGroupInfo = null;
										// Only the last group is checked, so repeats that are not
										// consecutive open a new group. Example: initials A, A, B,
										// A give groups A with 2 brands, B with 1 and A with 1.
										if (mDatas.size() > 0) {
											brandGroupInfo = mDatas.get(mDatas.size() - 1);
										}
										char c = brand.initials;
										if (brandGroupInfo == null || c != brandGroupInfo.letter) {
											brandGroupInfo = new BrandGroupInfo(c);
											mDatas.add(brandGroupInfo);
										}
										mDatas.get(mDatas.size() - 1).childs.add(brand);
									}
									// The adapter is attached only when the reply passes
									// checkResponse and holds brands; otherwise the list stays
									// without an adapter.
									mExpandableListView.setAdapter(mAdapter);
									// Every group is expanded so all brands are visible at once.
									for (int i = 0; i < mAdapter.getGroupCount(); i++) {
										mExpandableListView.expandGroup(i);
									}
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							CustomDialogFragment.dismissDialog();
						}
					});
		} else {
			// Offline, no dialog is shown and nothing is requested.
			ToastUtils.show(this, R.string.msg_error_network);
		}
	}

	@Override
	public void setTitle(TextView title, ImageButton left, Button right) {
		title.setText(R.string.label_vehicle_brand_select);
	}
}
