package com.gallarix.core.common.logging.upload;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.Utils;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new LogUploadManager.
 */
public final class LogUploadManagerFactory implements Factory<LogUploadManager> {
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<IJobEnqueue> jobEnqueueProvider;

    public LogUploadManagerFactory(Provider<DeviceSettings> settingsProvider,
                                   Provider<Utils> utilsProvider,
                                   Provider<IJobEnqueue> jobEnqueueProvider) {
        this.settingsProvider = settingsProvider;
        this.utilsProvider = utilsProvider;
        this.jobEnqueueProvider = jobEnqueueProvider;
    }

    @Override
    public LogUploadManager get() {
        return new LogUploadManager(settingsProvider.get(), utilsProvider.get(), jobEnqueueProvider.get());
    }

    public static LogUploadManagerFactory create(Provider<DeviceSettings> settingsProvider,
                                                 Provider<Utils> utilsProvider,
                                                 Provider<IJobEnqueue> jobEnqueueProvider) {
        return new LogUploadManagerFactory(settingsProvider, utilsProvider, jobEnqueueProvider);
    }
}
