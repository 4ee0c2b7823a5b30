package com.gallarix.sdk;

import java.util.List;

/**
 * Receives one result per detection type of a {@link SBMClient#scan} call, once all of them are known.
 */
public interface SBMScanCallback {
    void onScanCompleted(List<SBMScanResult> results);
}
