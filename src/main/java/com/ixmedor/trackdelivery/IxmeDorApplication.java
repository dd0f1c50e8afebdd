/*
 * Holds process-wide static state: the activity last passed to setCurrentActivity and a visibility
 * flag toggled by activityPaused and activityResumed. Neither is updated automatically here, so
 * callers must invoke these methods.
 */
package com.ixmedor.trackdelivery;

import android.app.Activity;
import android.app.Application;

public class IxmeDorApplication extends Application {

    private static Activity currentActivity;
    private static boolean activityVisible;

    public static void activityPaused() {
        activityVisible = false;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        IxmeDorApplication.currentActivity = currentActivity;
    }
}
