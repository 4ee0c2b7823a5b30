package com.gallarix.sdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An object representing a scan outcome
 */
public final class SBMScanResult {
    /**
     * Success scan status
     */
    public static final int SUCCESS = 0;

    /**
     * Failure scan status
     */
    public static final int FAILURE = 1;

    /**
     * Timeout scan status
     */
    public static final int TIMEOUT = 2;

    /**
     * Not supported scan status
     */
    public static final int NOT_SUPPORTED = 3;

    /**
     * Unauthorized scan status
     */
    public static final int UNAUTHORIZED = 4;

    /**
     * type holds an SBMDetectionType constant, and status holds one of the constants above.
     */
    private int type;
    private int status;

    /**
     * Package-private, so only SDK classes in this package create results.
     */
    SBMScanResult(int type, int status) {
        this.type = type;
        this.status = status;
    }

    /**
     * @return {@link Integer} of type {@link SBMDetectionType} describing the scan detection type
     */
    public int getType() {
        return type;
    }

    /**
     * @return {@link Integer} of type {@link ScanResult} describing the scan results status
     */
    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Both helpers return null for unknown values, which prints as "null" instead of throwing.
        return "SBMScanResult{" +
                "Type=" + SBMDetectionType.getDetectionString(type) +
                ", Status=" + statusDescription(status) +
                '}';
    }

    /**
     * The default branch placed before UNAUTHORIZED does not matter, because switch matches by
     * value, so 4 still gives "UNAUTHORIZED". NOT_SUPPORTED is labelled with a space.
     */
    private static String statusDescription(int status) {
        switch (status) {
            case SUCCESS:
                return "SUCCESS";
            case FAILURE:
                return "FAILURE";
            case TIMEOUT:
                return "TIMEOUT";
            case NOT_SUPPORTED:
                return "NOT SUPPORTED";
            default:
                return null;
            case UNAUTHORIZED:
                return "UNAUTHORIZED";
        }
    }

    /**
     * Source retention only; status values are not restricted at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScanResult {
    }
}
