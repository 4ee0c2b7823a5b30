/*
 * Job handler for the DATA_CLEAR_JOB type that runs DataClearManager.clearAll() and turns its
 * outcome into SUCCESS or FAILURE. inputData and context are not read.
 */
package com.gallarix.core.components.clearjob;

import android.content.Context;

import com.gallarix.core.common.jobs.IJobHandler;
import com.gallarix.core.common.logging.LogFacade;

import java.util.Map;

public final class ClearDataJobHandler implements IJobHandler {

    public static final Companion Companion = new Companion();
    private final DataClearManager clearDataJob;

    public ClearDataJobHandler(DataClearManager clearDataJob) {
        this.clearDataJob = clearDataJob;
    }

    @Override
    public String getJobHandlerType() {
        return "DATA_CLEAR_JOB";
    }

    @Override
    public IJobHandler.JobHandlerResult executeJob(Map<String, ? extends Object> inputData, Context context) {
        LogFacade.logInfo("ClearDataJobHandler - start cleaning");

        IJobHandler.JobHandlerResult result;
        try {
            this.clearDataJob.clearAll();
            result = JobHandlerResult.SUCCESS;
        } catch (Exception err) {
            LogFacade.logError("ClearDataJobHandler got the following error", (Throwable)err);
            result = JobHandlerResult.FAILURE;
        }

        return result;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
