package com.velrino.zonealarm.mobilesecurity.callbacks;

import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.velrino.zonealarm.mobilesecurity.ZaApplication;

import java.util.Map;

/**
 * Told when the user mutes a device threat from its notification. Also sends Google Analytics
 * hits through the app's tracker, which is null while analytics is off.
 */
public interface AnalyticsTracker {
    void onMuted(Context context);

    static void sendHit(Map<String, String> hit) {
        Tracker tracker = ZaApplication.getTracker();
        if (tracker != null) {
            tracker.send(hit);
        }
    }

    static void setScreenName(String screenName) {
        Tracker tracker = ZaApplication.getTracker();
        if (tracker != null) {
            tracker.setScreenName(screenName);
        }
    }
}
