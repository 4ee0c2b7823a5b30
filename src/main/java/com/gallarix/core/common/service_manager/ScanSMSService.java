package com.gallarix.core.common.service_manager;

/**
 * Runs SMS_JOB jobs while the SDK's foreground service runs.
 */
public final class ScanSMSService extends BaseService {
    @Override
    protected String getJobType() {
        return "SMS_JOB";
    }
}
