package com.gallarix.core.common.work_manager.worker;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.gallarix.core.common.jobs.IJobHandler;
import com.gallarix.core.common.jobs.IJobHandlerFactory;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.injection.Injector;

/**
 * A worker that runs the job handler of its job type with the work's input data.
 */
public abstract class BaseWorker extends Worker {

    IJobHandlerFactory mJobHandlerFactory;

    public BaseWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    public abstract String getMJobType();

    @Override
    public Result doWork() {
        String type = getMJobType();
        try {
            Injector.inject(getApplicationContext(), this);
            IJobHandler handler = mJobHandlerFactory.createJobHandler(type);
            if (handler == null) {
                LogFacade.logWarning("BaseWorker: no handler for " + type);
                return Result.failure();
            }
            switch (handler.executeJob(getInputData().getKeyValueMap(), getApplicationContext())) {
                case SUCCESS:
                    return Result.success();
                case RETRY:
                    return Result.retry();
                default:
                    return Result.failure();
            }
        } catch (Exception e) {
            LogFacade.logError("BaseWorker: " + type + " failed", e);
            return Result.failure();
        }
    }
}
