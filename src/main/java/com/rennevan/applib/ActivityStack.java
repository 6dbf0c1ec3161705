/*
 * Keeps one process-wide ordered list of activities, so the most recently pushed one can be read
 * and all of them can be finished together. The list is created on the first push and set back to
 * null by finishAll, so every reader treats null as an empty stack.
 */
package com.rennevan.applib;

import android.app.Activity;

import com.rennevan.applib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    /**
     * Null until the first push and again after finishAll; insertion order is stack order, and the
     * last element is the top.
     */
    private static List<Activity> activities;

    public static int getActivityCount() {
        return activities != null ? activities.size() : 0;
    }

    public static void pushActivity(Activity activity) {
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
        activities.add(activity);
        Logger.debug("ActivityStack->addActivity->"+activity.getClass().getName());
    }

    public static Activity getTopActivity() {
        return activities != null && activities.size() > 0 ? activities.get(activities.size() - 1) : null;
    }

    public static void removeActivity(Activity activity) {
        if (activities != null) {
            // Removes the first equal entry and does nothing if the activity is not held.
            activities.remove(activity);
            Logger.debug("ActivityStack->removeActivity->"+activity.getClass().getName());
        }
    }

    public static void finishAll() {
        if (activities != null) {
            // Walks from the top down, so the newest activity is finished first.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Logger.debug("ActivityStack->removeActivity->"+activities.get(i).getClass().getName());
                activities.get(i).finish();
            }
            // Dropping the list rather than emptying it means the next push builds a new one.
            activities = null;
        }
    }

}
