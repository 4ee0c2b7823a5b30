package com.gallarix.core.common.service_manager;

/**
 * Runs FAST_ANALYSIS_JOB jobs while the SDK's foreground service runs.
 */
public final class FastAnalysisService extends BaseService {
    @Override
    protected String getJobType() {
        return "FAST_ANALYSIS_JOB";
    }
}
