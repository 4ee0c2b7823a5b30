package com.gallarix.core.configuration;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.Utils;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new DeviceConfigurationManager.
 */
public final class DeviceConfigurationManager_Factory implements Factory<DeviceConfigurationManager> {
    private final Provider<IJobEnqueue> jobEnqueueProvider;
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<Utils> utilsProvider;

    public DeviceConfigurationManager_Factory(Provider<IJobEnqueue> jobEnqueueProvider,
                                              Provider<DeviceSettings> settingsProvider,
                                              Provider<Utils> utilsProvider) {
        this.jobEnqueueProvider = jobEnqueueProvider;
        this.settingsProvider = settingsProvider;
        this.utilsProvider = utilsProvider;
    }

    @Override
    public DeviceConfigurationManager get() {
        return new DeviceConfigurationManager(jobEnqueueProvider.get(), settingsProvider.get(),
                utilsProvider.get());
    }

    public static DeviceConfigurationManager_Factory create(Provider<IJobEnqueue> jobEnqueueProvider,
                                                            Provider<DeviceSettings> settingsProvider,
                                                            Provider<Utils> utilsProvider) {
        return new DeviceConfigurationManager_Factory(jobEnqueueProvider, settingsProvider, utilsProvider);
    }
}
