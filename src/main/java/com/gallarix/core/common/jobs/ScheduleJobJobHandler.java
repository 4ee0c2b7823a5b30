package com.gallarix.core.common.jobs;

import android.content.Context;

import com.gallarix.core.common.logging.LogFacade;

import java.util.Map;

/** Job "SCHEDULE_JOB_JOB": schedules the job type given in its input ("job_type") every "interval" ms. */
public class ScheduleJobJobHandler implements IJobHandler {
    static final String JOB_TYPE = "job_type";
    static final String INTERVAL = "interval";

    private final IJobEnqueue jobEnqueue;

    public ScheduleJobJobHandler(IJobEnqueue jobEnqueue) {
        this.jobEnqueue = jobEnqueue;
    }

    @Override
    public String getJobHandlerType() {
        return "SCHEDULE_JOB_JOB";
    }

    @Override
    public JobHandlerResult executeJob(Map<String, ? extends Object> inputData, Context context) {
        Object type = inputData == null ? null : inputData.get(JOB_TYPE);
        Object interval = inputData == null ? null : inputData.get(INTERVAL);
        if (!(type instanceof String) || !(interval instanceof Number)) {
            LogFacade.logWarning("ScheduleJobJobHandler: no job type or interval");
            return JobHandlerResult.FAILURE;
        }
        jobEnqueue.schedule(((Number) interval).longValue(), (String) type, null);
        return JobHandlerResult.SUCCESS;
    }
}
