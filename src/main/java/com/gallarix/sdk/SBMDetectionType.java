package com.gallarix.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Defines the different types of threats that might be detected on the device
 */

public final class SBMDetectionType {
    /**
     * Threat type to check if the device is rooted
     */
    public static final int DETECTION_ROOT = 1;

    /**
     * Threat type to check for malicious applications
     */
    public static final int DETECTION_APP = 2;

    /**
     * Threat type to check for malicious network activity
     */
    public static final int DETECTION_NETWORK = 3;

    /**
     * Threat type to check the device settings
     */
    public static final int DETECTION_DEVICE_SETTINGS = 4;

    /**
     * Source retention only: any int can still be passed at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DetectionType {
    }

    /**
     * Types outside 1..4 map to null, which SBMScanResult.toString prints as "Type=null".
     */
    public static String getDetectionString(@DetectionType int type) {
        switch (type) {
            case DETECTION_ROOT:
                return "DETECTION_ROOT";
            case DETECTION_APP:
                return "DETECTION_APP";
            case DETECTION_NETWORK:
                return "DETECTION_NETWORK";
            case DETECTION_DEVICE_SETTINGS:
                return "DETECTION_DEVICE_SETTINGS";
            default:
                return null;
        }
    }
}
