/*
 * Finds the activity currently in front by reading the Android framework's internal list of
 * activity records through reflection. It takes the current ActivityThread, opens its private
 * activity map, and returns the first record whose paused flag is false. Any reflection failure is
 * rethrown as a RuntimeException, and so is the case where every record is paused.
 */
package com.solmero.wing.GlobalFuncs;

import android.app.Activity;
import android.util.ArrayMap;

import java.lang.reflect.Field;

public class GetActivity {

    public static Activity getRunningActivity() {
        try {
            // Using reflection to call
            //
            // ActivityThread activityThread = ActivityThread.currentActivityThread();
            //
            // and return the first activity that is not paused

            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            ArrayMap activities = (ArrayMap) activitiesField.get(activityThread);

            // If several activities are not paused, the one that comes first in the map's
            // iteration order wins.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Reached when the map is empty or every activity is paused.
        throw new RuntimeException("Didn't find the running activity");
    }
}
