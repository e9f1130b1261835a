/*
 * Shows one row per GoodsCate: a title image, the category name and up to eight goods tiles. Each
 * tile loads a goods image through Volley's NetworkImageView and, when tapped, opens a screen
 * chosen by the category's serviceCode, passing the goods id and name as extras. The adapter reads
 * the list it was given and replaces it only through setList, which also triggers a redraw.
 */
package com.raltalor.housekeeping.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.model.Goods;
import com.raltalor.housekeeping.model.GoodsCate;
import com.raltalor.housekeeping.ui.ClassificationListActivity;
import com.raltalor.housekeeping.ui.CleanHomeActivity;
import com.zongyou.library.volley.RequestManager;

import java.util.List;

public class MoreListAdapter extends BaseAdapter {
    /**
     * Held by reference and may be null, which getCount treats as no rows.
     */
    private List<GoodsCate> list;
    private Context context;
    private LayoutInflater layoutInflater;

    public MoreListAdapter(Context context,
                           List<GoodsCate> list) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);

        this.list = list;
    }

    @Override
    public int getCount() {
        // Null and empty both give zero rows, so the ListView never asks getView for a position in
        // a null list.
        return ((null != list && 0 != list.size()) ? list.size() : 0);
    }

    /**
     * Swapping the list and calling notifyDataSetChanged together makes the ListView rebuild its
     * rows from the new categories.
     */
    public void setList(List<GoodsCate> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id, so ids stay stable only while the list is unchanged.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Views are looked up once per inflated row and kept in a holder in the tag, so later
        // binds of a recycled row skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the parent does not apply layout params from the
            // item's root.
            convertView = layoutInflater.inflate(
                    R.layout.more_list_item, null);
            holder.title_item = (TextView) convertView
                    .findViewById(R.id.title_item);
            // The fill code below treats mContainerN and mImageN as one tile, setting the image
            // and showing the container for the same goods index.
            holder.mContainer0 = (RelativeLayout) convertView.findViewById(R.id.main_category1_container);
            holder.mContainer1 = (RelativeLayout) convertView.findViewById(R.id.main_category2_container);
            holder.mContainer2 = (RelativeLayout) convertView.findViewById(R.id.main_category3_container);
            holder.mContainer3 = (RelativeLayout) convertView.findViewById(R.id.main_category4_container);
            holder.mContainer4 = (RelativeLayout) convertView.findViewById(R.id.main_category5_container);
            holder.mContainer5 = (RelativeLayout) convertView.findViewById(R.id.main_category6_container);
            holder.mContainer6 = (RelativeLayout) convertView.findViewById(R.id.main_category7_container);
            holder.mContainer7 = (RelativeLayout) convertView.findViewById(R.id.main_category8_container);

            holder.mImage0 = (NetworkImageView) convertView.findViewById(R.id.main_category_image1);
            holder.mImage1 = (NetworkImageView) convertView.findViewById(R.id.main_category_image2);
            holder.mImage2 = (NetworkImageView) convertView.findViewById(R.id.main_category_image3);
            holder.mImage3 = (NetworkImageView) convertView.findViewById(R.id.main_category_image4);
            holder.mImage4 = (NetworkImageView) convertView.findViewById(R.id.main_category_image5);
            holder.mImage5 = (NetworkImageView) convertView.findViewById(R.id.main_category_image6);
            holder.mImage6 = (NetworkImageView) convertView.findViewById(R.id.main_category_image7);
            holder.mImage7 = (NetworkImageView) convertView.findViewById(R.id.main_category_image8);
            holder.title_item_image = (NetworkImageView) convertView
                    .findViewById(R.id.title_item_image);
            holder.layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The title image is set on every bind, so a recycled row always reloads the current
        // category's picture.
        setImageUrl(holder.title_item_image, list.get(position).img, R.drawable.ic_loading);

        // A null name clears the text, so a recycled row does not keep another category's title.
        if (null != list.get(position).name) {
            holder.title_item.setText(list.get(position).name);
        }else{
            holder.title_item.setText("");
        }

        // Tiles are filled in order, and each one only when goods has that many entries. For
        // example, five goods fill slots 0 to 4 and make layout2 visible for the fifth. Goods
        // after the eighth are not shown. Each click listener gets the category and its own Goods.
        // A reused row first hides every tile and the second row, so none of another category's
        // goods stay on it.
        for (View tile : new View[]{holder.mContainer0, holder.mContainer1, holder.mContainer2, holder.mContainer3,
                holder.mContainer4, holder.mContainer5, holder.mContainer6, holder.mContainer7}) {
            // INVISIBLE keeps each hidden tile's space, so the remaining tiles keep their places,
            // while layout2 uses GONE and takes no space at all.
            tile.setVisibility(View.INVISIBLE);
        }
        holder.layout2.setVisibility(View.GONE);
        // A null goods list leaves every tile hidden, just as an empty one does.
        if (null != list.get(position).goods && list.get(position).goods.size() > 0) {
            setImageUrl(holder.mImage0, list.get(position).goods.get(0).smallimg, R.drawable.ic_loading);
            holder.mContainer0.setVisibility(View.VISIBLE);
            // Setting a new listener replaces the one left from the row's earlier position, so a
            // tap always opens the goods now shown.
            holder.mContainer0.setOnClickListener(new GoodsOnClickListener(list.get(position), list.get(position).goods.get(0)));
            // Each deeper check runs only when the one before it passed, so a size above N means
            // every slot below N has already been filled.
            if (list.get(position).goods.size() > 1) {
                setImageUrl(holder.mImage1, list.get(position).goods.get(1).smallimg, R.drawable.ic_loading);
                holder.mContainer1.setVisibility(View.VISIBLE);
                holder.mContainer1.setOnClickListener(new GoodsOnClickListener(list.get(position), list.get(position).goods.get(1)));
                if (list.get(position).goods.size() > 2) {
                    setImageUrl(holder.mImage2, list.get(position).goods.get(2).smallimg, R.drawable.ic_loading);
                    holder.mContainer2.setVisibility(View.VISIBLE);
                    holder.mContainer2.setOnClickListener(new GoodsOnClickListener(list.get(position), list.get(position).goods.get(2)));
                    if (list.get(position).goods.size() > 3) {
                        setImageUrl(holder.mImage3, list.get(position).goods.get(3).smallimg, R.drawable.ic_loading);
                        holder.mContainer3.setVisibility(View.VISIBLE);
                        holder.mContainer3.setOnClickListener(new GoodsOnClickListener(list.get(position), list.get(position).goods.get(3)));
                        if (list.get(position).goods.size() > 4) {
                            holder.layout2.setVisibility(View.VISIBLE);
                            setImageUrl(holder.mImage4, list.get(position).goods.get(4).smallimg, R.drawable.ic_loading);
                            holder.mContainer4.setVisibility(View.VISIBLE);
                            holder.mContainer4.setOnClickListener(new GoodsOnClickListener(list.get(position), list.get(position).goods.get(4)));
                            if (list.get(position).goods.size() > 5) {
                                setImageUrl(holder.mImage5, list.get(position).goods.get(5).smallimg, R.drawable.ic_loading);
                                holder.mContainer5.setVisibility(View.VISIBLE);
                                holder.mContainer5.setOnClickListener(new GoodsOnClickListener(list.get(position), list.get(position).goods.get(5)));
                                if (list.get(position).goods.size() > 6) {
                                    setImageUrl(holder.mImage6, list.get(position).goods.get(6).smallimg, R.drawable.ic_loading);
                                    holder.mContainer6.setVisibility(View.VISIBLE);
                                    holder.mContainer6.setOnClickListener(new GoodsOnClickListener(list.get(position), list.get(position).goods.get(6)));
                                    if (list.get(position).goods.size() > 7) {
                                        setImageUrl(holder.mImage7, list.get(position).goods.get(7).smallimg, R.drawable.ic_loading);
                                        holder.mContainer7.setVisibility(View.VISIBLE);
                                        holder.mContainer7.setOnClickListener(new GoodsOnClickListener(list.get(position), list.get(position).goods.get(7)));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * The given drawable is set as both the default and the error image before the load starts. As
     * a result the tile shows the placeholder while the image is fetched and again if the fetch
     * fails. Loading goes through the shared image loader from RequestManager.
     */
    private void setImageUrl(NetworkImageView imageView, String imagePath, int imageId) {
        imageView.setDefaultImageResId(imageId);
        imageView.setErrorImageResId(imageId);
        imageView.setImageUrl(imagePath, RequestManager
                .getImageLoader());
    }

    /**
     * Kept in the row's tag, one holder per inflated row, and reused by every later bind of that
     * row.
     */
    private class ViewHolder {
        public TextView title_item;
        public RelativeLayout mContainer0;
        public RelativeLayout mContainer1;
        public RelativeLayout mContainer2;
        public RelativeLayout mContainer3;
        public RelativeLayout mContainer4;
        public RelativeLayout mContainer5;
        public RelativeLayout mContainer6;
        public RelativeLayout mContainer7;
        public NetworkImageView mImage0;
        public NetworkImageView mImage1;
        public NetworkImageView mImage2;
        public NetworkImageView mImage3;
        public NetworkImageView mImage4;
        public NetworkImageView mImage5;
        public NetworkImageView mImage6;
        public NetworkImageView mImage7;
        public NetworkImageView title_item_image;
        public LinearLayout layout2;
    }

    /**
     * Captures the category and goods at bind time, so a tap uses the values the row was bound
     * with, not whatever position the row is later reused for.
     */
    class GoodsOnClickListener implements View.OnClickListener {
        GoodsCate mInfo;
        Goods goods;

        public GoodsOnClickListener(GoodsCate info, Goods goods) {
            this.mInfo = info;
            this.goods = goods;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // serviceCode picks the target: "clean" and "maintain" both open CleanHomeActivity
            // with title, goodsId and status, while "wash" opens ClassificationListActivity with
            // goodsId and title but no status.
            if ("clean".equals(mInfo.serviceCode)) {
                intent.setClass(context, CleanHomeActivity.class);
                intent.putExtra("title",goods.name);
                // goodsId is sent as a String extra, not as a number.
                intent.putExtra("goodsId", String.valueOf(goods.id));
                // status carries the serviceCode, the only extra that differs between the clean
                // and maintain cases.
                intent.putExtra("status", mInfo.serviceCode);
            } else if ("wash".equals(mInfo.serviceCode)) {
                intent.setClass(context, ClassificationListActivity.class);
                intent.putExtra("goodsId", String.valueOf(goods.id));
                intent.putExtra("title",goods.name);
            } else if ("maintain".equals(mInfo.serviceCode)) {  //重点维护
                intent.setClass(context, CleanHomeActivity.class);
                intent.putExtra("title",goods.name);
                intent.putExtra("goodsId", String.valueOf(goods.id));
                intent.putExtra("status", mInfo.serviceCode);
            }
            context.startActivity(intent);
        }
    }
}
