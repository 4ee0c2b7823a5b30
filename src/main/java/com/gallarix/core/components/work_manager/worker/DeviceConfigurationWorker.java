package com.gallarix.core.components.work_manager.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.gallarix.core.common.work_manager.worker.BaseWorker;

/**
 * Worker that differs from BaseWorker only in the job type it reports.
 */
public final class DeviceConfigurationWorker extends BaseWorker {

    private final String mJobType = "DEVICE_CONFIGURATION_JOB";

    @Override
    public String getMJobType() {
        return this.mJobType;
    }

    public DeviceConfigurationWorker(Context context, WorkerParameters params) {
        super(context, params);
    }
}
