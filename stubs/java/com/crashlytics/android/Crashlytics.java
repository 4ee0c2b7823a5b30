/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android, Fabric's own repository, not on Maven Central):
 * the called members only. getInstance throws until Fabric.with was given a Crashlytics, as the real one
 * does; logs and exceptions go to logcat, nothing is sent anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static Crashlytics getInstance() {
        Crashlytics instance = Fabric.getKit(Crashlytics.class);
        if (instance == null) {
            throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) prior to calling Crashlytics.getInstance()");
        }
        return instance;
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
