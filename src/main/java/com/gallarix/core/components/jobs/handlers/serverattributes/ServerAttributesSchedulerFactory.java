package com.gallarix.core.components.jobs.handlers.serverattributes;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.jobs.attributes.ServerAttributesScheduler;
import com.gallarix.core.retry_msg.RetrySendMsgManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new ServerAttributesScheduler.
 */
public final class ServerAttributesSchedulerFactory implements Factory<ServerAttributesScheduler> {
    private final Provider<RetrySendMsgManager> retrySendMsgManagerProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<IJobEnqueue> jobEnqueueProvider;
    private final Provider<DeviceSettings> settingsProvider;

    public ServerAttributesSchedulerFactory(Provider<RetrySendMsgManager> retrySendMsgManagerProvider,
                                            Provider<Utils> utilsProvider,
                                            Provider<IJobEnqueue> jobEnqueueProvider,
                                            Provider<DeviceSettings> settingsProvider) {
        this.retrySendMsgManagerProvider = retrySendMsgManagerProvider;
        this.utilsProvider = utilsProvider;
        this.jobEnqueueProvider = jobEnqueueProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public ServerAttributesScheduler get() {
        return new ServerAttributesScheduler(retrySendMsgManagerProvider.get(), utilsProvider.get(),
                jobEnqueueProvider.get(), settingsProvider.get());
    }

    public static ServerAttributesSchedulerFactory create(Provider<RetrySendMsgManager> retrySendMsgManagerProvider,
                                                          Provider<Utils> utilsProvider,
                                                          Provider<IJobEnqueue> jobEnqueueProvider,
                                                          Provider<DeviceSettings> settingsProvider) {
        return new ServerAttributesSchedulerFactory(retrySendMsgManagerProvider, utilsProvider,
                jobEnqueueProvider, settingsProvider);
    }
}
