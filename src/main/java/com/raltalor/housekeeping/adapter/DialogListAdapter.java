/*
 * Binds a plain list of strings to item_dialog_list rows. Each row shows one string in its
 * dialog_item_text view, at the same position it has in the list.
 */
package com.raltalor.housekeeping.adapter;

import android.content.Context;

import com.raltalor.housekeeping.R;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.util.List;

/**
 * 列表对话框的选项：每行一段文字
 */
public class DialogListAdapter extends CommonAdapter<String> {

    public DialogListAdapter(Context context, List<String> datas) {
        super(context, datas, R.layout.item_dialog_list);
    }

    @Override
    public void convert(ViewHolder helper, String item, int position) {
        helper.setText(R.id.dialog_item_text, item);
    }
}
