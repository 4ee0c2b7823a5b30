/*
 * Keeps one process-wide AnalyticsTracker. If the AppUtils flag is set, initialize installs a
 * NoOpAnalyticsTracker; otherwise it installs the tracker that InstanceProvider creates.
 * getInstance returns null until initialize has run.
 */
package com.velrino.zonealarm.mobilesecurity.analytics;

import android.app.Application;
import android.content.Context;

import com.velrino.zonealarm.mobilesecurity.InstanceProvider;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;

/**
 * it's a registry for AnalyticsTracker.
 *
 */
public class AnalyticsRegistry {
    private static AnalyticsTracker inst;

    public static AnalyticsTracker getInstance() {
        return inst;
    }

    public static void initialize(Application application, boolean isForce) {
        // Passing isForce rebuilds the tracker even when one already exists.
        if (inst == null || isForce) {
            if (AppUtils.getInstance().isFlagSet()) {
                inst = new NoOpAnalyticsTracker();
            } else {
                inst = InstanceProvider.getInstance().createTracker(application);
            }
        }
    }

    public static void track(String activityName, Context context){
        InstanceProvider.getInstance().track(activityName, context);
    }

}
