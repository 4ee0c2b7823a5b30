/*
 * A WorkManager worker that inherits all behaviour from BaseWorker and only supplies the fixed
 * job-type string "DEVICE_DETECTED_ATTRIBUTE_JOB" through its getMJobType override.
 */
package com.gallarix.core.components.work_manager.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.gallarix.core.common.work_manager.worker.BaseWorker;

public final class DeviceDetectedAttributesWorker extends BaseWorker {

    private final String mJobType = "DEVICE_DETECTED_ATTRIBUTE_JOB";

    @Override
    public String getMJobType() {
        return this.mJobType;
    }

    public DeviceDetectedAttributesWorker(Context context, WorkerParameters params) {
        super(context, params);
    }
}
