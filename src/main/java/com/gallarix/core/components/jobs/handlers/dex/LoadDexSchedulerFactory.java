package com.gallarix.core.components.jobs.handlers.dex;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.components.jobs.dex.LoadDexScheduler;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new LoadDexScheduler.
 */
public final class LoadDexSchedulerFactory implements Factory<LoadDexScheduler> {
    private final Provider<IJobEnqueue> jobEnqueueProvider;

    public LoadDexSchedulerFactory(Provider<IJobEnqueue> jobEnqueueProvider) {
        this.jobEnqueueProvider = jobEnqueueProvider;
    }

    @Override
    public LoadDexScheduler get() {
        return new LoadDexScheduler(jobEnqueueProvider.get());
    }

    public static LoadDexSchedulerFactory create(Provider<IJobEnqueue> jobEnqueueProvider) {
        return new LoadDexSchedulerFactory(jobEnqueueProvider);
    }
}
