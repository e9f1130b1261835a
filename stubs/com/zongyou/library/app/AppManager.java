// Working replacement of the outside library com.zongyou.library, written from the app's callers: stack of the app's open activities.
package com.zongyou.library.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities register themselves with addActivity; finishActivity closes the last one added and
 * finishAllActivity closes every one still registered (used to quit the app).
 */
public class AppManager {
    private static AppManager sInstance;
    private final List<Activity> mActivities = new ArrayList<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    /** Finishes and forgets the activity added last. */
    public void finishActivity() {
        if (!mActivities.isEmpty()) {
            Activity activity = mActivities.remove(mActivities.size() - 1);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : mActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
