package com.gallarix.core.components.jobs.handlers.scan;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.components.uploadsamples.UploadSamplesScheduler;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new UploadSamplesScheduler.
 */
public final class UploadSamplesSchedulerFactory implements Factory<UploadSamplesScheduler> {
    private final Provider<IJobEnqueue> jobEnqueueProvider;

    public UploadSamplesSchedulerFactory(Provider<IJobEnqueue> jobEnqueueProvider) {
        this.jobEnqueueProvider = jobEnqueueProvider;
    }

    @Override
    public UploadSamplesScheduler get() {
        return new UploadSamplesScheduler(jobEnqueueProvider.get());
    }

    public static UploadSamplesSchedulerFactory create(Provider<IJobEnqueue> jobEnqueueProvider) {
        return new UploadSamplesSchedulerFactory(jobEnqueueProvider);
    }
}
