package com.gallarix.core.common.jobs;

import android.content.Context;

import java.util.Map;

/**
 * The work of one job type, run by the worker or service of that type with the job's input data.
 */
public interface IJobHandler {

    String getJobHandlerType();

    JobHandlerResult executeJob(Map<String, ? extends Object> inputData, Context context);

    enum JobHandlerResult {
        SUCCESS,
        FAILURE,
        RETRY
    }
}
