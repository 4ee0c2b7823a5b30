/*
 * Analytics hooks behind one contract. createTracker builds an AnalyticsTracker for the
 * Application, and the other methods receive activities, notifications, intents and named events.
 * shouldSend answers yes or no for a string map.
 */
package com.velrino.zonealarm.mobilesecurity.callbacks;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsTracker;

import java.util.Map;

public interface TrackerFactory {
    AnalyticsTracker createTracker(Application app);
    void trackActivity(Activity activity);
    void handleNotification(NotificationManager notificationManager, Resources res, String title);
    void handleIntent(Context context, Intent intent);
    void logEvent(String event, Context context);
    boolean shouldSend(Map<String, String> data);
}
