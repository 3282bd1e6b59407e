package com.daltedor.sdg2c.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that asked to be closed together; finishAll closes them all at once.
 */
public class ActivityCollectorUtils {
    public static ActivityCollectorUtils instance;
    private final List<Activity> activities = new ArrayList<>();

    private ActivityCollectorUtils() {
    }

    public static synchronized ActivityCollectorUtils getInstance() {
        if (instance == null) {
            instance = new ActivityCollectorUtils();
        }
        return instance;
    }

    /**
     * An activity already in the list is not added twice.
     */
    public void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every listed activity that is not already finishing, then empties the list.
     */
    public void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
