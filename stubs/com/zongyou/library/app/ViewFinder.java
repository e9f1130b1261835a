// Working replacement of the outside library com.zongyou.library, written from the app's callers: finds views of an Activity or a root View.
package com.zongyou.library.app;

import android.app.Activity;
import android.view.View;

/**
 * Looks up child views by id, either in an Activity's content or under a root View. The result is
 * typed by the caller, e.g. {@code TextView tv = mViewFinder.find(R.id.name);}.
 */
public class ViewFinder {
    private final Activity mActivity;
    private final View mView;

    public ViewFinder(Activity activity) {
        mActivity = activity;
        mView = null;
    }

    public ViewFinder(View view) {
        mActivity = null;
        mView = view;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T find(int id) {
        return (T) (mView != null ? mView.findViewById(id) : mActivity.findViewById(id));
    }
}
