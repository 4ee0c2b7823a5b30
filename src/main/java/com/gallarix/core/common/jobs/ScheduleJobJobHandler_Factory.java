package com.gallarix.core.common.jobs;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new ScheduleJobJobHandler.
 */
public final class ScheduleJobJobHandler_Factory implements Factory<ScheduleJobJobHandler> {
    private final Provider<IJobEnqueue> jobEnqueueProvider;

    public ScheduleJobJobHandler_Factory(Provider<IJobEnqueue> jobEnqueueProvider) {
        this.jobEnqueueProvider = jobEnqueueProvider;
    }

    @Override
    public ScheduleJobJobHandler get() {
        return new ScheduleJobJobHandler(jobEnqueueProvider.get());
    }

    public static ScheduleJobJobHandler_Factory create(Provider<IJobEnqueue> jobEnqueueProvider) {
        return new ScheduleJobJobHandler_Factory(jobEnqueueProvider);
    }
}
