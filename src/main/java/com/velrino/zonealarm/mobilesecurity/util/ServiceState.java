package com.velrino.zonealarm.mobilesecurity.util;

import com.velrino.zonealarm.mobilesecurity.services.target26.ForegroundServiceTargetO;

/**
 * Whether the app is in the foreground (its screens set it on resume). From Android O on, services may
 * be started only then, or while the foreground service runs.
 */
public class ServiceState {
    private static volatile boolean forceForeground;

    public static boolean isForceForeground() {
        return forceForeground;
    }

    public static void setForceForeground(boolean foreground) {
        forceForeground = foreground;
    }

    public static boolean isForegroundRequired() {
        return forceForeground || ForegroundServiceTargetO.isRunning();
    }
}
