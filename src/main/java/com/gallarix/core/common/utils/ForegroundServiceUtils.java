package com.gallarix.core.common.utils;

/**
 * Tells whether the host app runs a foreground service; the SDK client is told so through
 * setForegroundServiceRunning (the app's foreground service sets it on start and stop).
 */
public class ForegroundServiceUtils {

    private volatile boolean foregroundServiceRunning;

    public ForegroundServiceUtils() {
    }

    public boolean isForegroundServiceRunning() {
        return foregroundServiceRunning;
    }

    public void setForegroundServiceRunning(boolean running) {
        foregroundServiceRunning = running;
    }
}
