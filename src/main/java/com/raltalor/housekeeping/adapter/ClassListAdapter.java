package com.raltalor.housekeeping.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.ServiceExpand;
import com.raltalor.housekeeping.model.ServiceExpandCate;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 分类列表：分类名称、已选件数，选中的分类高亮
 */
public class ClassListAdapter extends CommonAdapter<ServiceExpandCate> {
    private int selectedPosition = 0;

    public ClassListAdapter(Context context, List<ServiceExpandCate> datas) {
        super(context, datas, R.layout.item_class_list);
    }

    /**
     * Marks the category at this position as the selected one and redraws the list.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder helper, ServiceExpandCate item, int position) {
        helper.setText(R.id.class_name, item.name == null ? "" : item.name);
        TextView nameText = helper.getView(R.id.class_name);
        if (position == selectedPosition) {
            helper.getView(R.id.class_layout).setBackgroundColor(mContext.getResources().getColor(R.color.white));
            nameText.setTextColor(mContext.getResources().getColor(R.color.pink));
        } else {
            helper.getView(R.id.class_layout).setBackgroundColor(mContext.getResources().getColor(R.color.gray));
            nameText.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // The badge counts the pieces chosen in this category; the counts are changed in place
        // by the goods list, so a redraw shows the current sum.
        int count = 0;
        if (item.expands != null) {
            for (ServiceExpand expand : item.expands) {
                count = count + expand.count;
            }
        }
        if (count > 0) {
            helper.setText(R.id.class_count, String.valueOf(count));
            helper.setViewVisible(R.id.class_count, View.VISIBLE);
        } else {
            helper.setViewVisible(R.id.class_count, View.GONE);
        }
    }
}
