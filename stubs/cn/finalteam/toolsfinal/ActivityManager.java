// Stand-in for ToolsFinal's ActivityManager (not served): keeps the live activities that register, found by class name.
package cn.finalteam.toolsfinal;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds registered activities; getActivity gives the first whose class name matches, or null.
 */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();
    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityManager getActivityManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public Activity getActivity(String className) {
        for (Activity activity : mActivities)
            if (activity.getClass().getName().equals(className))
                return activity;
        return null;
    }
}
