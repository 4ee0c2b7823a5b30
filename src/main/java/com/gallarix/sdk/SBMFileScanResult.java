package com.gallarix.sdk;

import org.json.JSONObject;

/**
 * An object representing a file scan outcome
 */
@SuppressWarnings("WeakerAccess")
public final class SBMFileScanResult {

    /**
     * No status constants are defined here; the meaning of status comes from whoever builds the
     * result.
     */
    private int status;
    private JSONObject details;

    /**
     * Arguments are details then status, the reverse of SBMScanResult's (type, status) int pair.
     */
    SBMFileScanResult(JSONObject details, int status) {
        this.details = details;
        this.status = status;
    }

    /**
     * @return the status of the file scan
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return a {@link JSONObject} containing details about the file that was scanned
     */
    public JSONObject getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "SBMFileScanResult{" +
                "details=" + details +
                ", status=" + status +
                '}';
    }
}
