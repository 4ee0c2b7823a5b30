/*
 * Receives a finished app scan result with its attention-app count, or a failure.
 */
package com.velrino.zonealarm.mobilesecurity.callbacks;

import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;

public interface AnalysisListener {
    void onAnalysisDone(AppScanResult result, int numOfAttentionApps);
    void onAnalysisFailed();
}
