package com.gallarix.core.common.service_manager;

/**
 * Runs UPLOAD_SAMPLES_JOB jobs while the SDK's foreground service runs.
 */
public final class UploadSamplesService extends BaseService {
    @Override
    protected String getJobType() {
        return "UPLOAD_SAMPLES_JOB";
    }
}
