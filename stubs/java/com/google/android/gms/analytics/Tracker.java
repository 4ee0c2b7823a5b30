/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics): send takes a hit and sends it nowhere;
 * setScreenName keeps the screen that later hits belong to.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
    }
}
