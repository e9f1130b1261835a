/*
 * Shows voucher lists as tabs: a ViewPager filled by TabVoucherListFragmentPagerAdapter, with a
 * TabPageIndicator bound to it. The pages live in this fragment's child fragment manager.
 */
package com.raltalor.housekeeping.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;
import com.raltalor.housekeeping.R;
import com.raltalor.housekeeping.adapter.TabVoucherListFragmentPagerAdapter;
import com.zongyou.library.app.BaseFragment;

public class VoucherListContainerFragment extends BaseFragment {
    private TabPageIndicator mIndicator;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;

    /**
     * A null bundle leaves the fragment without arguments.
     */
    public static VoucherListContainerFragment getInstance(Bundle bundle) {
        VoucherListContainerFragment listContainerFragment = new VoucherListContainerFragment();
        if (bundle != null) {
            listContainerFragment.setArguments(bundle);
        }
        return listContainerFragment;
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_tab_indicator, container, false);
    }

    @Override
    protected void initView() {
        mIndicator = (TabPageIndicator) mViewFinder.find(R.id.id_indicator);
        mViewPager = (ViewPager) mViewFinder.find(R.id.id_pager);
        // The child fragment manager keeps the tab pages nested here; VoucherActivity searches
        // that manager for a list fragment to refresh after a redemption.
        mAdapter = new TabVoucherListFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // setViewPager reads the pager's adapter to build the tabs, so the adapter is set first.
        mIndicator.setViewPager(mViewPager);
    }
}
