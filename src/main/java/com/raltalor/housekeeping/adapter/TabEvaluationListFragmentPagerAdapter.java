/*
 * Pages evaluations into four tabs. Each tab is a fragment built from the same goodsId and staffId
 * bundle, and its title can be replaced by the caller.
 */
package com.raltalor.housekeeping.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raltalor.housekeeping.ui.EvaluationAllListFragment;
import com.raltalor.housekeeping.ui.EvaluationDownListFragment;
import com.raltalor.housekeeping.ui.EvaluationMiddleListFragment;
import com.raltalor.housekeeping.ui.EvaluationUpListFragment;

/**
 * 评价列表标签页：全部、好评、中评、差评
 */
public class TabEvaluationListFragmentPagerAdapter extends FragmentPagerAdapter {
    private String[] TITLES = new String[]{"全部0", "好评0", "中评0", "差评0"};
    /**
     * A single Bundle instance is handed to all four fragments.
     */
    private Bundle bundle;

    public TabEvaluationListFragmentPagerAdapter(FragmentManager fm, String goodsId, String staffId) {
        super(fm);
        bundle = new Bundle();
        bundle.putString("goodsId", goodsId);
        bundle.putString("staffId", staffId);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Only positions 0 to 3 map to a fragment; any other position gives null.
        switch (position) {
            case 0:
                fragment = EvaluationAllListFragment.getInstance(bundle);
                break;
            case 1:
                fragment = EvaluationUpListFragment.getInstance(bundle);
                break;
            case 2:
                fragment = EvaluationMiddleListFragment.getInstance(bundle);
                break;
            case 3:
                fragment = EvaluationDownListFragment.getInstance(bundle);
                break;
            default:
        }
        return fragment;
    }

    /**
     * The page count follows the new array's length. Nothing here calls notifyDataSetChanged.
     */
    public void setTitles(String[] titles) {
        TITLES = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo wraps positions past the end; for example, position 5 with four titles gives
        // TITLES[1].
        return TITLES[position % TITLES.length];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }
}
