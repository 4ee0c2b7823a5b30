package com.gallarix.core.components.work_manager.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.gallarix.core.common.work_manager.worker.BaseWorker;

/**
 * Worker that differs from BaseWorker only in the job type it reports.
 */
public final class ClearDataWorker extends BaseWorker {

    private final String mJobType = "DATA_CLEAR_JOB";

    @Override
    public String getMJobType() {
        return this.mJobType;
    }

    public ClearDataWorker(Context context, WorkerParameters params) {
        super(context, params);
    }
}
