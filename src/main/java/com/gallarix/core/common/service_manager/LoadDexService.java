package com.gallarix.core.common.service_manager;

/**
 * Runs LOAD_DEX_JOB jobs while the SDK's foreground service runs.
 */
public final class LoadDexService extends BaseService {
    @Override
    protected String getJobType() {
        return "LOAD_DEX_JOB";
    }
}
