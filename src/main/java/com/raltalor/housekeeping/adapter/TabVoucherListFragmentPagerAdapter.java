/*
 * Drives the voucher pager with two tabs. Position 0 is the usable-voucher list, built through its
 * factory with null arguments, and position 1 is the expired list. Titles and count come from
 * TITLES.
 */
package com.raltalor.housekeeping.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltalor.housekeeping.ui.VoucherListFragment;
import com.raltalor.housekeeping.ui.VoucherOverdueListFragment;

/**
 * 优惠券列表标签页：可使用、已过期
 */
public class TabVoucherListFragmentPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = new String[]{"可使用", "已过期"};

    public TabVoucherListFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 goes through VoucherListFragment.getInstance rather than a constructor. Any
        // position other than 0 or 1 returns null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                // Without arguments the list only shows the vouchers; picking one is the picker
                // mode that VoucherActivity opens on its own.
                fragment = VoucherListFragment.getInstance(null);
                break;
            case 1:
                fragment = new VoucherOverdueListFragment();
                break;
            default:
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // e.g. position 3 gives 3 % 2 = 1, "已过期".
        return TITLES[position % TITLES.length];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}
