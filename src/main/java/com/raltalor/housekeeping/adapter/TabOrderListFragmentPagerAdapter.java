/*
 * Drives the order-list pager with three tabs. Positions 0, 1 and 2 map to the all, in-progress
 * and to-evaluate fragments, and the same positions index TITLES. getCount follows the length of
 * TITLES, so the titles and the switch cases must be grown together.
 */
package com.raltalor.housekeeping.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltalor.housekeeping.ui.OrderAllListFragment;
import com.raltalor.housekeeping.ui.OrderProgressListFragment;
import com.raltalor.housekeeping.ui.OrderToEvaluateListFragment;

/**
 * 订单列表标签页：全部、进行中、待评价
 */
public class TabOrderListFragmentPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = new String[]{"全部", "进行中", "待评价"};

    public TabOrderListFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on every call. Any position other than 0, 1 or 2 falls through
        // the switch and returns null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new OrderAllListFragment();
                break;
            case 1:
                fragment = new OrderProgressListFragment();
                break;
            case 2:
                fragment = new OrderToEvaluateListFragment();
                break;
            default:
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the lookup inside the array, e.g. position 4 gives 4 % 3 = 1, "进行中".
        return TITLES[position % TITLES.length];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}
