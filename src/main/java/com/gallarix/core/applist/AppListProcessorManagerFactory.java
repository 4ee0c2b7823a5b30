package com.gallarix.core.applist;

import com.gallarix.core.common.jobs.IJobEnqueue;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new AppListProcessorManager.
 */
public final class AppListProcessorManagerFactory implements Factory<AppListProcessorManager> {
    private final Provider<IJobEnqueue> jobEnqueueProvider;

    public AppListProcessorManagerFactory(Provider<IJobEnqueue> jobEnqueueProvider) {
        this.jobEnqueueProvider = jobEnqueueProvider;
    }

    @Override
    public AppListProcessorManager get() {
        return new AppListProcessorManager(jobEnqueueProvider.get());
    }

    public static AppListProcessorManagerFactory create(Provider<IJobEnqueue> jobEnqueueProvider) {
        return new AppListProcessorManagerFactory(jobEnqueueProvider);
    }
}
