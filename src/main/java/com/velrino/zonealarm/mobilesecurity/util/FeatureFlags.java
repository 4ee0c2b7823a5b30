package com.velrino.zonealarm.mobilesecurity.util;

import android.app.Application;
import android.content.Context;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;

/**
 * The app's feature flags. Their remote source (LaunchDarkly) has no key in this build, so every flag
 * keeps its default: URL filtering on, launching the foreground service from the background off.
 */
public class FeatureFlags {
    private static FeatureFlags instance;

    public static void init(Context context) {
        instance = new FeatureFlags();
    }

    public static FeatureFlags getInstance() {
        return instance;
    }

    public void initLaunchDarkly(Application application) {
        AppLogger.info("Feature flags: no remote source configured, using the defaults");
    }

    public boolean isBackgroundLaunchEnabled() {
        return false;
    }

    public boolean isUrlFilteringEnabled() {
        return true;
    }
}
