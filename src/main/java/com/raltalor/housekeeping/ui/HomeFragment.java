/*
 * Builds a home screen as a list: its header holds a banner carousel with dots and two featured
 * category tiles, and its rows show the other categories three per row. loadData first fills the
 * views from cached banner and category results, then, when the network is available, posts two
 * requests whose responses replace the data, redraw and update the cache. The first two categories
 * go to the header tiles and are dropped from mCategorys, and a synthetic "more" entry is appended
 * as the last tile. The carousel advances every 5 seconds through Handler messages, which continue
 * only while isRunning is set, from onResume until onStop. Tile and banner taps check login, then
 * pick an activity from type and serviceType.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.raltalor.housekeeping.CacheManager;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.Banner;
import com.raltalor.housekeeping.model.BaseCategory;
import com.raltalor.housekeeping.model.City;
import com.raltalor.housekeeping.model.ConfigCategory;
import com.raltalor.housekeeping.model.result.BannerListResultInfo;
import com.raltalor.housekeeping.model.result.ConfigCategoryListResultInfo;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.app.BaseFragment;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.util.storage.PreferenceUtils;
import com.zongyou.library.volley.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeFragment extends BaseFragment {

	private ListView mListView;
	/**
	 * Carousel data, replaced whole from the cache or a response and never appended to; initBanner
	 * must run after each change.
	 */
	private List<Banner> mBanners = new ArrayList<Banner>();
	/**
	 * Entries the list rows read by index: the categories after the first two, plus a trailing
	 * "more" entry.
	 */
	private List<ConfigCategory> mCategorys = new ArrayList<ConfigCategory>();
	private LayoutInflater mLayoutInflater;
	private CategoryListAdapter mAdapter;

	private ViewPager viewPager;// 轮播图

	private LinearLayout pointGroup; // 多圆点
	/**
	 * Recreated by each initBanner call; it has one view per banner, except exactly two banners,
	 * which give four views.
	 */
	private ArrayList<NetworkImageView> imageList; // ViewPager下面显示的数据

	/**
	 * Index of the enabled dot, kept in 0..mBanners.size()-1 because page positions are taken
	 * modulo the banner count.
	 */
	protected int lastPosition;

	private View mContainer0;

	private View mContainer1;

	private NetworkImageView mImage0;

	private NetworkImageView mImage1;

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	protected void initView() {
		mLayoutInflater = mFragmentActivity.getLayoutInflater();
		mListView = mViewFinder.find(android.R.id.list);
		mAdapter = new CategoryListAdapter();

		// The header is inflated with no parent and added as a non-selectable header; on older
		// platform releases headers must be added before setAdapter, so this order matters.
		View header = mLayoutInflater.inflate(R.layout.item_banner, null);

		viewPager = (ViewPager) header.findViewById(R.id.viewpager);
		pointGroup = (LinearLayout) header.findViewById(R.id.point_group);
		mContainer0 = header.findViewById(R.id.main_category1_container);
		mContainer1 = header.findViewById(R.id.main_category2_container);
		mImage0 = (NetworkImageView) mContainer0.findViewById(R.id.main_category_image);
		mImage1 = (NetworkImageView) mContainer1.findViewById(R.id.main_category_image);
		mListView.addHeaderView(header, null, false);
		mListView.setAdapter(mAdapter);
		// A first load uses the cache before any network data arrives.
		loadData(false);
	}

	/**
	 * With isRefresh and a network, only the two requests run; otherwise cached data is shown
	 * first, and the requests follow if there is a network. A refresh with no network also falls
	 * back to the cache. The loading dialog is dismissed by the first response or error, or at
	 * once when offline.
	 */
	public void loadData(boolean isRefresh) {
		CustomDialogFragment.show(getFragmentManager(), R.string.msg_loading,
				HomeFragment.class.getName());
		if (isRefresh && NetworkUtils.isNetworkAvaiable(mFragmentActivity)) {
			loadBanner();// 加载轮播图
			loadCategory();// 加载分类信息
		} else {
			BannerListResultInfo bannerInfo = CacheManager.getCacheManager()
					.getBanner();
			System.out.println(bannerInfo == null);
			if (bannerInfo != null && !ArraysUtils.isEmpty(bannerInfo.data)) {
				mBanners.clear();
				mBanners.addAll(bannerInfo.data);
				initBanner();
			}
			ConfigCategoryListResultInfo categoryInfo = CacheManager
					.getCacheManager().getCategory();
			// Example: cached categories A, B, C, D, E put A and B on the header tiles and leave
			// C, D, E, more in mCategorys, which is four entries and two rows.
			if (categoryInfo != null && categoryInfo.data != null) {
				if (categoryInfo.data != null && categoryInfo.data.size() > 0) {
					setImageUrl(mImage0, categoryInfo.data.get(0).icon,R.drawable.ic_loading);
					mContainer0.setOnClickListener(new GoodsOnClickListener(categoryInfo.data.get(0)));
					if (categoryInfo.data.size() > 1) {
						setImageUrl(mImage1, categoryInfo.data.get(1).icon,R.drawable.ic_loading);
						mContainer1.setOnClickListener(new GoodsOnClickListener(categoryInfo.data.get(1)));
					}
				}
				mCategorys.clear();
				mCategorys.addAll(categoryInfo.data);
				if (mCategorys.size() > 0) {
					mCategorys.remove(0);
				}
				if (mCategorys.size() > 0) {
					mCategorys.remove(0);
				}
				// The "more" entry is added even when the list is empty, so the list then shows
				// one row with just that tile.
				ConfigCategory more = new ConfigCategory();
				more.more = "more";
				mCategorys.add(more);
				mAdapter.notifyDataSetChanged();
			}
			if (NetworkUtils.isNetworkAvaiable(mFragmentActivity)) {
				loadBanner();// 加载轮播图
				loadCategory();// 加载分类信息
			} else {
				CustomDialogFragment.dismissDialog();
			}
		}
	}

	/**
	 * The same resource serves as placeholder and error image, so a failed load keeps showing it.
	 */
	private void setImageUrl(NetworkImageView imageView, String url, int res) {
		imageView.setDefaultImageResId(res);
		imageView.setErrorImageResId(res);
		imageView.setImageUrl(url, RequestManager.getImageLoader());
	}

	/**
	 * cityId is sent only when a City is saved; an id of 0 is still sent here, unlike in
	 * loadCategory.
	 */
	private void loadBanner() {
		HashMap<String, String> data = new HashMap<String, String>();
		City city = PreferenceUtils
				.getObject(mFragmentActivity, City.class);
		if (city != null) {
			data.put("cityId", String.valueOf(city.id));
		}
		ApiUtils.post(mFragmentActivity.getApplicationContext(),
				"http://api.housekeeping.example/wap/v1/config.banners", data, BannerListResultInfo.class,
				new Response.Listener<BannerListResultInfo>() {
					@Override
					public void onResponse(BannerListResultInfo response) {
						CustomDialogFragment.dismissDialog();
						// An empty or null response leaves the shown banners and the cache as they
						// were.
						if (!ArraysUtils.isEmpty(response.data)) {
							mBanners.clear();
							mBanners.addAll(response.data);
							initBanner();
							CacheManager.getCacheManager().saveBanner(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CustomDialogFragment.dismissDialog();
					}
				});
	}

	private void loadCategory() {
		HashMap<String, String> data = new HashMap<String, String>();
		City city = PreferenceUtils
				.getObject(mFragmentActivity, City.class);
		// cityId is always sent, as 0 when no city is saved or its id is 0.
		if (city != null && city.id != 0) {
			data.put("cityId", String.valueOf(city.id));
		} else {
			data.put("cityId", String.valueOf(0));
		}
		data.put("trade", "house");

		ApiUtils.post(mFragmentActivity.getApplicationContext(),
				"http://api.housekeeping.example/wap/v1/config.categorys", data,
				ConfigCategoryListResultInfo.class,
				new Response.Listener<ConfigCategoryListResultInfo>() {
					@Override
					public void onResponse(ConfigCategoryListResultInfo response) {
						CustomDialogFragment.dismissDialog();
						// Header tiles change only when data has entries; with none they keep
						// their old image and listener.
						if (response.data != null && response.data.size() > 0) {
							setImageUrl(mImage0, response.data.get(0).icon,R.drawable.ic_loading);
							mContainer0.setOnClickListener(new GoodsOnClickListener(response.data.get(0)));
							if (response.data.size() > 1) {
								setImageUrl(mImage1, response.data.get(1).icon,R.drawable.ic_loading);
								mContainer1.setOnClickListener(new GoodsOnClickListener(response.data.get(1)));
							}
						}
						// Unlike banners, an empty or null response still clears the list to just
						// the "more" entry and is cached.
						mCategorys.clear();
						if (response.data != null) {
							mCategorys.addAll(response.data);
						}
						if (mCategorys.size() > 0) {
							mCategorys.remove(0);
						}
						if (mCategorys.size() > 0) {
							mCategorys.remove(0);
						}
						ConfigCategory more = new ConfigCategory();
						more.more = "more";
						mCategorys.add(more);
						mAdapter.notifyDataSetChanged();
						CacheManager.getCacheManager().saveCategory(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						CustomDialogFragment.dismissDialog();
					}
				});
	}

	private void initBanner() {
		imageList = new ArrayList<NetworkImageView>();
		// Dots are rebuilt on every call so there is exactly one per banner, and the first one is
		// the enabled one again.
		if (pointGroup.getChildCount() > 0) {
			pointGroup.removeAllViews();
		}
		lastPosition = 0;
		// Two banners get two views each, so the pages on both sides of the current one have views
		// of their own; the dots stay one per banner.
		for (int i = 0; i < (mBanners.size() == 2 ? 4 : mBanners.size()); i++) {
			// The modulo repeats the data for the extra views: two banners A and B give views A,
			// B, A, B.
			Banner info = mBanners.get(i % mBanners.size());
			NetworkImageView image = new NetworkImageView(mFragmentActivity);
			image.setDefaultImageResId(R.drawable.default_banner);
			image.setErrorImageResId(R.drawable.default_banner);
			image.setImageUrl(info.image, RequestManager.getImageLoader());
			image.setScaleType(ScaleType.CENTER_CROP);
			imageList.add(image);

			ImageView point = new ImageView(mFragmentActivity);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			params.leftMargin = 5;
			params.rightMargin = 5;
			point.setLayoutParams(params);
			point.setBackgroundResource(R.drawable.point_bg);
			// Only the first dot starts enabled, matching lastPosition reset to 0.
			point.setEnabled(i == 0 ? true : false);
			if (i < mBanners.size()) {
				pointGroup.addView(point);
			}
			// Banners are routed like categories, through the same type and serviceType switch.
			image.setOnClickListener(new CategoryOnClickListener(info));
		}

		// A new adapter each call makes the pager rebuild its pages from the new imageList.
		viewPager.setAdapter(new BannerPagerAdapter());
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(final int position) {
				// 只有多张图时才切换圆点并继续轮播
				if (mBanners != null && mBanners.size() > 1) {
					// position 被当前页面的位置
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							// A pending advance is dropped first, so the 5-second wait restarts
							// after every page change, including a manual swipe.
							handler.removeMessages(0);
							// Example: three banners and page 7 enable dot 1; two banners and page
							// 5 also enable dot 1.
							int index = position % mBanners.size();
							// 切换点
							pointGroup.getChildAt(index).setEnabled(true);
							pointGroup.getChildAt(lastPosition)
									.setEnabled(false);
							lastPosition = index;

							// Each scheduled message moves one page, and onPageSelected schedules
							// the next only while isRunning, so the chain stops after onStop and
							// never starts for a single banner.
							if (isRunning) {
								handler.sendEmptyMessageDelayed(0, 5000);
							}
						}
					});
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private boolean isRunning = false;
	// 将数据适配到ViewPager中
	private class BannerPagerAdapter extends PagerAdapter { // 数据适配器：将轮播图片适配到ViewPager
		@Override
		public int getCount() { // 将viewPager设计成Integer的最大值，这样就可以无限切换
			// With more than one image the page count is Integer.MAX_VALUE, so forward swiping
			// keeps going, with positions mapped back by modulo.
			return imageList.size() > 1 ? Integer.MAX_VALUE : imageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// 图片已有父容器时先移除
			if (imageList.get(position % imageList.size()).getParent() != null) {
				container.removeView(imageList.get(position % imageList.size()));
			}
			container.addView(imageList.get(position % imageList.size()));
			return imageList.get(position % imageList.size());
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	/**
	 * 负责处理ViewPager的切换
	 */
	private Handler handler = new Handler() {
		// Moves one page forward; the resulting onPageSelected decides whether another message
		// follows.
		@Override
		public void handleMessage(android.os.Message msg) {
			// 让viewPager的页面进行切换
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
		};
	};
	

	// 页面可见时开始轮播，停止后不再继续轮播
	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
		// Schedules the first advance. onStop only clears the flag, so a message already pending
		// still moves one page but schedules no other.
		handler.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onStop() {
		super.onStop();
		isRunning = false;
	}

	/**
	 * Login is checked first. Type 2 opens an activity chosen by serviceType, types 4 and 5 open a
	 * web view with arg as the url, and anything else shows a toast.
	 */
	class CategoryOnClickListener implements View.OnClickListener {

		BaseCategory mInfo;

		public CategoryOnClickListener(BaseCategory info) {
			mInfo = info;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			if (!O2OUtils.isLogin(mFragmentActivity)) {
				startActivity(new Intent(mFragmentActivity, LoginQuikActivity.class));
				return;
			}
			switch (mInfo.type) {
			case 2:
				if ("clean".equals(mInfo.serviceType)) {
					intent.setClass(mFragmentActivity, CleanHomeActivity.class);
					intent.putExtra("title", mInfo.name);
					intent.putExtra("goodsId", mInfo.arg);
					intent.putExtra("status", mInfo.serviceType);
				} else if ("wash".equals(mInfo.serviceType)) {
					intent.setClass(mFragmentActivity, ClassificationListActivity.class);
					intent.putExtra("goodsId", mInfo.arg);
					intent.putExtra("title", mInfo.name);
				} else if ("maintain".equals(mInfo.serviceType)) {
					intent.setClass(mFragmentActivity, CleanHomeActivity.class);
					intent.putExtra("title", mInfo.name);
					intent.putExtra("goodsId", mInfo.arg);
					intent.putExtra("status", mInfo.serviceType);
				}else {
					ToastUtils.show(mFragmentActivity.getApplicationContext(), "暂未开通");
					return;
				}
				break;
			case 4:
			case 5:
				intent.setClass(mFragmentActivity, WebViewActivity.class);
				intent.putExtra("url", mInfo.arg);
				break;
			default:
				ToastUtils.show(mFragmentActivity.getApplicationContext(), "暂未开通");
				return;
			}
			startActivity(intent);
		}

	}
	/**
	 * Same routing as CategoryOnClickListener, except that the default branch opens
	 * MoreItemActivity for the synthetic "more" entry. The "more" check runs only in the default
	 * branch, so it applies only when the entry's type is not 2, 4 or 5.
	 */
	class GoodsOnClickListener implements View.OnClickListener {

		ConfigCategory mInfo;

		public GoodsOnClickListener(ConfigCategory info) {
			mInfo = info;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			
			if (!O2OUtils.isLogin(mFragmentActivity)) {
				startActivity(new Intent(mFragmentActivity, LoginQuikActivity.class));
				return;
			}
			switch (mInfo.type) {
			case 2:
				if ("clean".equals(mInfo.serviceType)) {
					intent.setClass(mFragmentActivity, CleanHomeActivity.class);
					intent.putExtra("title", mInfo.name);
					intent.putExtra("goodsId", mInfo.arg);
					intent.putExtra("status", mInfo.serviceType);
				} else if ("wash".equals(mInfo.serviceType)) {
					intent.setClass(mFragmentActivity, ClassificationListActivity.class);
					intent.putExtra("goodsId", mInfo.arg);
					intent.putExtra("title", mInfo.name);
				} else if ("maintain".equals(mInfo.serviceType)) {
					intent.setClass(mFragmentActivity, CleanHomeActivity.class);
					intent.putExtra("title", mInfo.name);
					intent.putExtra("goodsId", mInfo.arg);
					intent.putExtra("status", mInfo.serviceType);
				}else {
					ToastUtils.show(mFragmentActivity.getApplicationContext(), "暂未开通");
					return;
				}
				break;
			case 4:
			case 5:
				intent.setClass(mFragmentActivity, WebViewActivity.class);
				intent.putExtra("url", mInfo.arg);
				break;
			default:
				if ("more".equals(mInfo.more)) {
					intent.setClass(mFragmentActivity, MoreItemActivity.class);
					startActivity(intent);
					return;
				}
				ToastUtils.show(mFragmentActivity.getApplicationContext(), "暂未开通");
				return;
			}
			startActivity(intent);
		}

	}
	/**
	 * Each row shows three entries of mCategorys, so the row count is the entry count divided by
	 * three and rounded up: 4 entries give 2 rows and 6 give 2.
	 */
	public class CategoryListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count= 0;
			if (mCategorys != null && mCategorys.size() > 0) {
				if (mCategorys.size() % 3 == 1)
				{
					count = mCategorys.size() / 3 + 1;
				}else if (mCategorys.size() % 3 == 2)
				{
					count = mCategorys.size() / 3 + 1;
				}else {
					count = mCategorys.size() / 3;
				}
				
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return mCategorys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_category2, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.mContainer0 = (RelativeLayout) convertView
						.findViewById(R.id.main_category1_container);
				viewHolder.mContainer1 = (RelativeLayout) convertView
						.findViewById(R.id.main_category2_container);
				viewHolder.mContainer2 = (RelativeLayout) convertView
						.findViewById(R.id.main_category3_container);
				viewHolder.mImage0 = (NetworkImageView) convertView
						.findViewById(R.id.main_category_image1);
				viewHolder.mImage1 = (NetworkImageView) convertView
						.findViewById(R.id.main_category_image2);
				viewHolder.mImage2 = (NetworkImageView) convertView
						.findViewById(R.id.main_category_image3);
				convertView.setTag(R.id.item2, viewHolder);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Row r starts at entry 3r; the rounded-up row count keeps this first index inside the
			// list.
			int index = position * 3;
			ConfigCategory info = mCategorys.get(index);
			if ("more".equals(info.more)) {
				// The "more" entry has no icon URL, so a null URL leaves only the resource image.
				setImageUrl(viewHolder.mImage0, null, R.drawable.ico_more);
			}else {
				setImageUrl(viewHolder.mImage0, info.icon,R.drawable.ic_loading);	
			}
			viewHolder.mContainer0.setVisibility(View.VISIBLE);
			viewHolder.mContainer0.setOnClickListener(new GoodsOnClickListener(info));
			// The second and third slots are filled only when entries exist for them, and hidden
			// otherwise, so the last row shows no tiles left from a recycled full row.
			if (mCategorys.size() > ++index) {
				info =mCategorys.get(index);
				if ("more".equals(info.more)) {
					setImageUrl(viewHolder.mImage1, null, R.drawable.ico_more);
				}else {
					setImageUrl(viewHolder.mImage1, info.icon,R.drawable.ic_loading);
				}
				viewHolder.mContainer1.setVisibility(View.VISIBLE);
				viewHolder.mContainer1.setOnClickListener(new GoodsOnClickListener(info));
			} else {
				viewHolder.mContainer1.setVisibility(View.INVISIBLE);
			}
			if (mCategorys.size() > ++index) {
				info = mCategorys.get(index);
				if ("more".equals(info.more)) {
					setImageUrl(viewHolder.mImage2, null, R.drawable.ico_more);
				}else {
					setImageUrl(viewHolder.mImage2, info.icon,R.drawable.ic_loading);
				}
				viewHolder.mContainer2.setVisibility(View.VISIBLE);
				viewHolder.mContainer2.setOnClickListener(new GoodsOnClickListener(info));
			} else {
				viewHolder.mContainer2.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Views of one row's three tiles, looked up once per inflated row and reused when the row is
	 * recycled.
	 */
	public static class ViewHolder {

		public RelativeLayout mContainer0;

		public NetworkImageView mImage0;

		public RelativeLayout mContainer1;

		public NetworkImageView mImage1;

		public RelativeLayout mContainer2;

		public NetworkImageView mImage2;

		public TextView mText2;
	}

}
