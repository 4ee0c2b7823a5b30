/*
 * TrackerFactory that turns analytics off: every hook ignores its arguments and returns at once.
 * createTracker hands out a NoOpAnalyticsTracker, and shouldSend refuses every map.
 */
package com.velrino.zonealarm.mobilesecurity.tracking;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsTracker;
import com.velrino.zonealarm.mobilesecurity.analytics.NoOpAnalyticsTracker;
import com.velrino.zonealarm.mobilesecurity.callbacks.TrackerFactory;

import java.util.Map;

public class NoOpTrackerFactory implements TrackerFactory {
    @Override
    public AnalyticsTracker createTracker(Application application) {
        // Returns a new tracker on each call; nothing is cached or shared between callers.
        return new NoOpAnalyticsTracker();
    }

    @Override
    public void trackActivity(Activity activity) {

    }

    @Override
    public void handleNotification(NotificationManager notificationManager, Resources res, String title) {

    }

    @Override
    public void handleIntent(Context context, Intent intent) {

    }

    @Override
    public void logEvent(String event, Context context) {

    }

    @Override
    public boolean shouldSend(Map<String, String> data) {
        // Returns false for any input, null or empty included, because the map is never read.
        return false;
    }
}
