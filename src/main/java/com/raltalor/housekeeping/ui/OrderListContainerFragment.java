/*
 * Hosts a tabbed list of orders: it inflates a layout holding a tab indicator and a pager, backs
 * the pager with a fragment adapter built on this fragment's manager, then binds the indicator to
 * the pager so its tabs follow the adapter's pages.
 */
package com.raltalor.housekeeping.ui;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.adapter.TabOrderListFragmentPagerAdapter;
import com.zongyou.library.app.BaseFragment;

public class OrderListContainerFragment extends BaseFragment {

    private TabPageIndicator mIndicator;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_tab_indicator, container, false);
    }

    @Override
    protected void initView() {
        mIndicator = (TabPageIndicator) mViewFinder.find(R.id.id_indicator);
        mViewPager = (ViewPager) mViewFinder.find(R.id.id_pager);
        mAdapter = new TabOrderListFragmentPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // The pager must have its adapter before this call, since the indicator builds its tabs
        // from that adapter and refuses a pager without one.
        mIndicator.setViewPager(mViewPager);
    }
}
