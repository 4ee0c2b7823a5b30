/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics). Maven Central serves
 * play-services-analytics 16.0.1/17.0.0 only as shells whose classes live in play-services-analytics-impl,
 * which it doesn't serve; 8.4.0 holds them but needs play-services-basement 8.4.0, which clashes with the
 * basement 16.0.1 that play-services-tasks needs. The called members only; no hit leaves the device.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private boolean dryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public boolean isDryRunEnabled() {
        return dryRun;
    }
}
