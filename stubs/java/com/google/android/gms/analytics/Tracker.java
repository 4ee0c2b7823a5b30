/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics): send takes a hit and sends it nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> params) {
    }
}
