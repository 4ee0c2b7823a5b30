package com.gallarix.core.components.work_manager.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.gallarix.core.common.work_manager.worker.BaseWorker;

/**
 * Worker that differs from BaseWorker only in the job type it reports.
 */
public final class ConnectivityWorker extends BaseWorker {

    private final String mJobType = "CONNECTIVITY_JOB";

    @Override
    public String getMJobType() {
        return this.mJobType;
    }

    public ConnectivityWorker(Context context, WorkerParameters params) {
        super(context, params);
    }
}
