package com.gallarix.sdk;

/**
 * Receives the result of {@link SBMClient#scanFile}.
 */
public interface SBMFileScanCallback {
    void onFileScanCompleted(SBMFileScanResult result);
}
