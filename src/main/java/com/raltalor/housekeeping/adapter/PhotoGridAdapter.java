package com.raltalor.housekeeping.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.raltalor.housekeeping.R;
import com.zongyou.library.volley.RequestManager;
import com.zongyou.library.widget.adapter.CommonAdapter;
import com.zongyou.library.widget.adapter.ViewHolder;

import java.util.List;

public class PhotoGridAdapter extends CommonAdapter<String> {

    private final String TAG = "PhotoGridAdapter";

    private final int MAX_COUNT = 4;

    public PhotoGridAdapter(Context context, List<String> datas) {
        super(context, datas, R.layout.item_square_photo);
    }

    @Override
    public int getCount() {
        // With more than four paths only four cells are shown. Otherwise the base count is used.
        return (mDatas.size() <= MAX_COUNT) ? super.getCount() : MAX_COUNT;
    }

    @Override
    public void convert(ViewHolder helper, String item, int position) {
        try {
            final ImageView ivPhoto = (ImageView) helper.getView(R.id.iv_photo);
            // A recycled cell shows the default until this path's photo arrives; the tag tells a
            // late bitmap of the cell's earlier path from this one.
            ivPhoto.setImageResource(R.drawable.ic_default);
            ivPhoto.setTag(R.id.iv_photo, item);
            RequestManager.getImageLoader().get(item, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Load Image: " + error.getMessage());
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley may call this right away with a null bitmap while the request is
                    // pending, so only a non-null bitmap of the cell's current path replaces its
                    // image.
                    if (response.getBitmap() != null && ivPhoto.getTag(R.id.iv_photo) == item) {
                        ivPhoto.setImageBitmap(response.getBitmap());
                    }
                }
            });
        } catch (Exception e) {
            // A failure here is only printed. The cell keeps the default image.
            e.printStackTrace();
        }
    }
}
