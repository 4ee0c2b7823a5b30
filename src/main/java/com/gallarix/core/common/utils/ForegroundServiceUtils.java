package com.gallarix.core.common.utils;

/** Tells whether the SDK runs a foreground service; it starts none of its own. */
public class ForegroundServiceUtils {

    public ForegroundServiceUtils() {
    }

    public boolean isForegroundServiceRunning() {
        return false;
    }
}
