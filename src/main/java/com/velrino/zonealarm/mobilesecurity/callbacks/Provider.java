package com.velrino.zonealarm.mobilesecurity.callbacks;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.velrino.zonealarm.mobilesecurity.analytics.AnalyticsTracker;

import java.util.Map;

/**
 * A vendor's hooks into the app: its analytics tracker, tracking, push data it handles itself (true
 * when handled), and promotions on a screen.
 */
public interface Provider {
    AnalyticsTracker createTracker(Application application);
    void track(String name, Context context);
    boolean handleData(Map<String, String> data);
    void showPromo(Activity activity);
}
