// Working replacement of the outside library com.zongyou.library, written from the app's callers: base Fragment that inflates and binds its view once.
package com.zongyou.library.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Subclasses give their layout in inflateView and bind it in initView. The view is built once per
 * fragment instance: when a tab host detaches and re-attaches the fragment, the same view (and the
 * state initView set up) is shown again instead of being inflated and bound a second time.
 */
public abstract class BaseFragment extends Fragment {
    protected FragmentActivity mFragmentActivity;
    protected ViewFinder mViewFinder;
    private View mRootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFragmentActivity = (FragmentActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflateView(inflater, container);
            mViewFinder = new ViewFinder(mRootView);
            initView();
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    /** Inflates the fragment's layout (not attached to the container). */
    protected abstract View inflateView(LayoutInflater inflater, ViewGroup container);

    /** Finds and binds the views through mViewFinder; runs once, right after inflateView. */
    protected abstract void initView();
}
