package com.gallarix.core.device;

import android.content.Context;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.dao.DevicePropertyDao;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.core.retry_msg.DeviceMsgManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new DevicePropertiesScheduler.
 */
public final class DevicePropertiesSchedulerFactory implements Factory<DevicePropertiesScheduler> {
    private final Provider<Context> contextProvider;
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<DevicePropertyDao> devicePropertyDaoProvider;
    private final Provider<IJobEnqueue> jobEnqueueProvider;
    private final Provider<DeviceMsgManager> deviceMsgManagerProvider;

    public DevicePropertiesSchedulerFactory(Provider<Context> contextProvider,
                                            Provider<DeviceSettings> settingsProvider,
                                            Provider<Utils> utilsProvider,
                                            Provider<DevicePropertyDao> devicePropertyDaoProvider,
                                            Provider<IJobEnqueue> jobEnqueueProvider,
                                            Provider<DeviceMsgManager> deviceMsgManagerProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.utilsProvider = utilsProvider;
        this.devicePropertyDaoProvider = devicePropertyDaoProvider;
        this.jobEnqueueProvider = jobEnqueueProvider;
        this.deviceMsgManagerProvider = deviceMsgManagerProvider;
    }

    @Override
    public DevicePropertiesScheduler get() {
        return new DevicePropertiesScheduler(contextProvider.get(), settingsProvider.get(),
                utilsProvider.get(), devicePropertyDaoProvider.get(), jobEnqueueProvider.get(),
                deviceMsgManagerProvider.get());
    }

    public static DevicePropertiesSchedulerFactory create(Provider<Context> contextProvider,
                                                          Provider<DeviceSettings> settingsProvider,
                                                          Provider<Utils> utilsProvider,
                                                          Provider<DevicePropertyDao> devicePropertyDaoProvider,
                                                          Provider<IJobEnqueue> jobEnqueueProvider,
                                                          Provider<DeviceMsgManager> deviceMsgManagerProvider) {
        return new DevicePropertiesSchedulerFactory(contextProvider, settingsProvider, utilsProvider,
                devicePropertyDaoProvider, jobEnqueueProvider, deviceMsgManagerProvider);
    }
}
