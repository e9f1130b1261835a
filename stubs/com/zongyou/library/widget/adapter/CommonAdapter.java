// Working replacement of the outside library com.zongyou.library, written from the app's callers: list adapter binding rows of one layout.
package com.zongyou.library.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.List;

/**
 * Shows the items of mDatas, each in a row inflated from the item layout; subclasses fill a row
 * in convert. The list is used as given, so callers change it and call notifyDataSetChanged().
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        mContext = context;
        mDatas = datas;
        mItemLayoutId = itemLayoutId;
    }

    public List<T> getmDatas() {
        return mDatas;
    }

    /** Empties the list and refreshes the view. */
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /** Appends the items (none for null) and refreshes the view. */
    public void addAll(Collection<? extends T> items) {
        if (items != null) {
            mDatas.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /** Fills the row of holder with item, shown at position. */
    public abstract void convert(ViewHolder helper, T item, int position);
}
