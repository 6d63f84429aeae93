/*
 * Static holder of the last activity given to setCurrentActivity. getPackageName reads that
 * activity's package name and throws NullPointerException if no activity has been set yet.
 */
package com.renlarel.ageofidle;

import android.app.Activity;

public final class MediatorUtils {
    private static Activity _currentActivity;

    static void setCurrentActivity(Activity activity) {
        _currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return _currentActivity;
    }

    public static String getPackageName() {
        return _currentActivity.getPackageName();
    }
}
