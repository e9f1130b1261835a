/*
 * Shows the user's messages in a paged list, and lets the user mark them read and delete them in
 * bulk. onResume reloads page one, and scrolling to the end fetches the next page of 20 through
 * loadList. Every server call goes through msgService, whose int type picks the endpoint and
 * decides what the response does. Tapping a row reports it as read and opens a screen chosen by
 * the message type. The title's right button toggles a selection mode in which row check boxes
 * write into the ListView's checked state, and onClick turns that state into ids for the delete or
 * read calls.
 */
package com.raltalor.housekeeping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.MessageInfo;
import com.raltalor.housekeeping.model.result.MessageInfoResult;
import com.raltalor.housekeeping.util.ApiUtils;
import com.raltalor.housekeeping.util.O2OUtils;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.DateUtil;
import com.zongyou.library.util.NetworkUtils;
import com.zongyou.library.util.ToastUtils;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 资讯中心
 * 
 */
public class InformCenterActivity extends BaseActivity implements
		BaseActivity.TitleListener, View.OnClickListener {

	/**
	 * Backing list of the adapter; a refresh replaces its contents and a page load appends to
	 * them.
	 */
	private List<MessageInfo> mData = new ArrayList<MessageInfo>();
	private CommonAdapter<MessageInfo> mAdapter;
	private ListView mListView;
	/**
	 * True while selection mode is on; it drives check box visibility in convert and the bottom
	 * button bar.
	 */
	private boolean mMultipleChoice;
	private View mBtnContainer;
	private View mRightButton;
	/**
	 * Set once a next-page request has been sent, and cleared when its response or error arrives,
	 * so repeated onScroll calls near the end send only one request.
	 */
	protected boolean mLoadMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_list);

		initView();
	}

	private void initView() {
		setTitleListener(this);
		mAdapter = new CommonAdapter<MessageInfo>(this, mData,
				R.layout.item_inform_center) {

			@Override
			public void convert(ViewHolder helper, MessageInfo item,
					final int position) {

				helper.setText(R.id.msg_title_tv, item.title);
				helper.setText(R.id.msg_content_tv,
						Html.fromHtml(item.content));
				helper.setText(R.id.msg_date_tv,
						DateUtil.UTC2GMT("yy-MM-dd", item.sendTime * 1000L));

				if (item.status == 0) {
					// unread
					if (item.createType == 0) {
						// system
						helper.setImageResource(R.id.msg_flag_img,
								R.drawable.ic_msg_flag_app_new);
					} else {
						// business
						helper.setImageResource(R.id.msg_flag_img,
								R.drawable.ic_msg_flag_business_new);
					}
				} else {
					// read
					if (item.createType == 0) {
						// system
						helper.setImageResource(R.id.msg_flag_img,
								R.drawable.ic_msg_flag_app);
					} else {
						// business
						helper.setImageResource(R.id.msg_flag_img,
								R.drawable.ic_msg_flag_business);
					}
				}

				// The listener is replaced before setChecked below, so the programmatic tick is
				// reported to this row's position and not to the position the recycled view showed
				// before.
				CheckBox checkBox = helper.getView(R.id.msg_check);
				checkBox.setOnCheckedChangeListener(new MyOnCheckedChangeListener(
						position));

				checkBox.setVisibility(mMultipleChoice ? View.VISIBLE
						: View.GONE);
				if (!mMultipleChoice) {
					// leaving the selection drops the item's tick
					mListView.setItemChecked(position, false);
				}
				// the box shows the item's own tick, not the one its reused row view carried
				checkBox.setChecked(mListView.isItemChecked(position));
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}
		};

		mListView = (ListView) findViewById(android.R.id.list);
		mBtnContainer = mViewFinder.find(R.id.msg_btn_container);
		mListView.setEmptyView(findViewById(android.R.id.empty));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final MessageInfo msgInfo = (MessageInfo) parent
						.getItemAtPosition(position);
				// report to server
				HashMap<String, Object> param = new HashMap<String, Object>(1);
				// The read endpoint takes an array of ids under "id"; a single tap sends one.
				long[] ids = { msgInfo.id };

				param.put("id", ids);

				// Type 4 is the quiet single read report: it shows no loading dialog and its
				// response is ignored.
				msgService(param, 4, false);
				// The row is marked read locally at once, so its icon switches to the read flag
				// without waiting for a reload.
				mData.get(position).status = 1;
				mAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				// Type 1 opens the text in InformDetailsActivity, 2 opens args as a web address,
				// and 3 opens the order whose id is args. Any other type only gets the read report
				// and opens no screen.
				switch (msgInfo.type) {
				case 1:
					intent.setClass(InformCenterActivity.this,
							InformDetailsActivity.class);
					intent.putExtra("id", msgInfo.id);
					intent.putExtra("title", msgInfo.title);
					intent.putExtra("date", msgInfo.sendTime);
					intent.putExtra("content", msgInfo.content);

					break;
				case 2:
					intent.setClass(InformCenterActivity.this,
							WebViewActivity.class);
					intent.putExtra("url", msgInfo.args);
					break;
				case 3:
					// 这里的args 为订单ID
					intent.putExtra("id", Integer.parseInt(msgInfo.args));
					intent.setClass(InformCenterActivity.this,
							OrderDetailActivity.class);

					break;
				default:
					return;
				}
				startActivity(intent);
			}

		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (!mLoadMore) {
					// True when the last row is visible.
					if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
						// Fewer than 20 rows means the first page was already short, so there is
						// nothing more to fetch.
						if (mData.size() < 20) {
							return;
						}
						// Only a count that is a multiple of 20 means every loaded page was full.
						// With 45 rows, say, the last page had 5, so loading stops.
						if (mData.size() % 20 == 0) {
							loadList(false);
							mLoadMore = true;
						}
					}
				}
			}
		});

		mViewFinder.find(R.id.msg_del_btn).setOnClickListener(this);
		mViewFinder.find(R.id.msg_read_btn).setOnClickListener(this);

	}

	private void loadList(boolean isRefresh) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// A refresh asks for page 1; otherwise the next page follows the loaded rows, e.g. 40 rows
		// give 40 / 20 + 1 = 3. The number is sent as a string.
		map.put("page", String.valueOf(isRefresh ? 1 : (mData.size() / 20 + 1)));

		msgService(map, 0, isRefresh);
	}

	@Override
	public void setTitle(TextView title, ImageButton left, Button right) {

		title.setText(R.string.inform_center_list);

		right.setText(R.string.select_all);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMultipleChoice = !mMultipleChoice;
				// Rebinding every row shows or hides the check boxes, and on leaving selection
				// mode convert clears each row's tick.
				mAdapter.notifyDataSetChanged();
				((TextView) v)
						.setText(mMultipleChoice ? R.string.cancel
								: R.string.select_all);

				mBtnContainer.setVisibility(mMultipleChoice ? View.VISIBLE
						: View.GONE);
			}
		});

		// Kept so the delete and read responses can click it to leave selection mode.
		mRightButton = right;
	}

	@Override
	public void onResume() {
		super.onResume();

		loadList(true);
	}

	/**
	 * type is 0 for a list load, 4 for a single read report, or the id of the delete or read
	 * button for a bulk action. Without network it shows a toast and sends nothing.
	 */
	private void msgService(HashMap<String, Object> param, final int type,
			final boolean isRefresh) {
		if (NetworkUtils.isNetworkAvaiable(this)) {
			if (type != 4) {
				CustomDialogFragment.show(getSupportFragmentManager(),
						R.string.msg_loading,
						InformCenterActivity.class.getName());
			}
		} else {
			ToastUtils.show(this, R.string.msg_error_network);
			return;
		}

		// Any type not matched below, such as 0, uses the list endpoint.
		String url = "http://api.appservice.example/wap/v1/msg.lists";
		switch (type) {
		case R.id.msg_del_btn:
			url = "http://api.appservice.example/wap/v1/msg.delete";
			break;
		case R.id.msg_read_btn:
		case 4:
			url = "http://api.appservice.example/wap/v1/msg.read";
			break;
		default:
			break;
		}

		ApiUtils.post(this, url, param, MessageInfoResult.class,
				new Response.Listener<MessageInfoResult>() {

					@Override
					public void onResponse(MessageInfoResult response) {

						CustomDialogFragment.dismissDialog();

						// Bulk actions leave selection mode by clicking the title button, which
						// flips mMultipleChoice from true to false, and then reload page one;
						// their result data is not used.
						switch (type) {
						case R.id.msg_del_btn:
							mRightButton.performClick();
							loadList(true);
							return;
						case R.id.msg_read_btn:
							mRightButton.performClick();
							loadList(true);
							return;
						case 4:
							return;
						default:
							break;
						}

						// A page load has finished, so onScroll may request the next page again.
						if (!isRefresh) {
							mLoadMore = false;
						}

						// A failed check on a refresh empties the list; on a page load the
						// existing rows stay.
						if (O2OUtils.checkResponse(InformCenterActivity.this,
								response)) {
							if (isRefresh) {
								mData.clear();
							}
							if (!ArraysUtils.isEmpty(response.data)) {
								mData.addAll(response.data);
							}
						} else {
							if (isRefresh) {
								mData.clear();
							}
						}

						// Once the rows change, checked positions would point at other messages,
						// so all ticks are dropped.
						mListView.clearChoices();
						mAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						CustomDialogFragment.dismissDialog();
						// Only list loads react to errors: a refresh redraws the current rows, and
						// a page load clears the guard so scrolling can retry.
						if (type == 0) {
							if (isRefresh) {
								mAdapter.notifyDataSetChanged();
							} else {
								mLoadMore = false;
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// getCheckedItemIds relies on the stable ids the adapter declares. Each returned id is
		// used as an index into mData to find the message id, and the HashSet drops duplicates.
		if (mListView.getCheckedItemCount() > 0) {
			long[] positions = mListView.getCheckedItemIds();
			HashSet<Integer> ids = new HashSet<Integer>(positions.length);

			for (long p : positions) {
				ids.add(mData.get((int) p).id);
			}

			// report to server
			HashMap<String, Object> param = new HashMap<String, Object>(1);

			param.put("id", ids);
			// The clicked button's view id becomes the request type, which selects delete or read
			// in msgService.
			msgService(param, v.getId(), false);
		} else {
			ToastUtils.show(getApplicationContext(), R.string.msg_error_select);
		}
	}

	/**
	 * Mirrors one row's check box into the ListView's checked state for a fixed position, so ticks
	 * outlive the recycling of row views.
	 */
	class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private int mPosition;

		public MyOnCheckedChangeListener(int position) {
			this.mPosition = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			mListView.setItemChecked(mPosition, isChecked);
		}

	}
}
