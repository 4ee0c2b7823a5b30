package com.gallarix.core.detection.root;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.root.RootDetectionScheduler;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new RootDetectionScheduler.
 */
public final class RootDetectionSchedulerFactory implements Factory<RootDetectionScheduler> {
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<IJobEnqueue> jobEnqueueProvider;

    public RootDetectionSchedulerFactory(Provider<DeviceSettings> settingsProvider,
                                         Provider<IJobEnqueue> jobEnqueueProvider) {
        this.settingsProvider = settingsProvider;
        this.jobEnqueueProvider = jobEnqueueProvider;
    }

    @Override
    public RootDetectionScheduler get() {
        return new RootDetectionScheduler(settingsProvider.get(), jobEnqueueProvider.get());
    }

    public static RootDetectionSchedulerFactory create(Provider<DeviceSettings> settingsProvider,
                                                       Provider<IJobEnqueue> jobEnqueueProvider) {
        return new RootDetectionSchedulerFactory(settingsProvider, jobEnqueueProvider);
    }
}
