/*
 * Full-screen pager over the image URLs passed in the intent. It opens at the requested position
 * and shows the page number in a counter. Each page is a NetworkImageView that the inner adapter
 * builds on demand and loads through the shared Volley image loader. The page-change listener and
 * one direct call keep the counter in step with the pager, and tapping any image closes the
 * screen.
 */
package com.raltalor.housekeeping.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.raltalor.housekeeping.R;
import com.zongyou.library.volley.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图：左右滑动浏览 "data" 里的图片地址，从 "index" 那张开始，点图片关闭
 */
public class ViewImageActivity extends Activity {
    private ViewPager mViewPager;
    private TextView mIndexText;
    private List<String> mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);
        mImages = getIntent().getStringArrayListExtra("data");
        // A missing list becomes an empty one, so the adapter reports zero pages and the counter
        // stays blank.
        if (mImages == null) {
            mImages = new ArrayList<String>();
        }
        int index = getIntent().getIntExtra("index", 0);
        mIndexText = (TextView) findViewById(R.id.view_image_index);
        mViewPager = (ViewPager) findViewById(R.id.view_image_pager);
        mViewPager.setAdapter(new ImagePagerAdapter());
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // An out-of-range index, such as 5 with 3 images or -1, is ignored and the pager stays on
        // page 0.
        if (index >= 0 && index < mImages.size()) {
            mViewPager.setCurrentItem(index);
        }
        // For index 0 the pager's position does not change, so no onPageSelected arrives; this
        // call fills the counter in every case. With index 1 of 3 images it shows "2/3".
        showIndex(mViewPager.getCurrentItem());
    }

    /**
     * Shows the page number as "2/3".
     */
    private void showIndex(int position) {
        // Positions are zero-based, hence the +1. An empty list shows nothing rather than "1/0".
        mIndexText.setText(mImages.isEmpty() ? "" : (position + 1) + "/" + mImages.size());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the image view itself, because instantiateItem returns the
            // view it added.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NetworkImageView imageView = new NetworkImageView(ViewImageActivity.this);
            // The same default picture is shown while the image loads and when loading fails.
            imageView.setDefaultImageResId(R.drawable.ic_default);
            imageView.setErrorImageResId(R.drawable.ic_default);
            imageView.setImageUrl(mImages.get(position), RequestManager.getImageLoader());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The view must be added to the container here; the pager does not attach it itself.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes pages the pager no longer keeps; they are rebuilt through instantiateItem,
            // and their images fetched again, when the user swipes back.
            container.removeView((View) object);
        }
    }
}
