package com.gallarix.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Defines settings for detection while the app is in the background
 */
public final class SBMDetectionSettings {
    /**
     * All background detection runs
     */
    public static final int BACKGROUND_ALL = 0;

    /**
     * Background detection is off
     */
    public static final int BACKGROUND_OFF = 1;

    /**
     * Scheduled jobs only
     */
    public static final int BACKGROUND_SCHEDULED = 2;

    /**
     * System event-based jobs only
     */
    public static final int BACKGROUND_EVENTS = 3;

    /**
     * No scans in the background
     */
    public static final int BACKGROUND_NO_SCANS = 4;

    /**
     * Maps a setting to a short name for logging. Any value outside 0..4 yields null, so callers
     * that print or compare the result must accept null.
     */
    public static String convertSettingsToString(@Settings int setting) {
        switch (setting) {
            case BACKGROUND_ALL:
                return "ALL";
            case BACKGROUND_OFF:
                return "OFF";
            case BACKGROUND_SCHEDULED:
                return "SCHEDULED";
            case BACKGROUND_EVENTS:
                return "EVENTS";
            case BACKGROUND_NO_SCANS:
                return "NO_SCANS";
            default:
                return null;
        }
    }

    /**
     * Source retention only: it documents which ints are valid, but nothing checks the range at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Settings {
    }
}
