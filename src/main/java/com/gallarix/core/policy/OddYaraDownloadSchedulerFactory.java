package com.gallarix.core.policy;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.ODDUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.retry_msg.RetrySendMsgManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new OddYaraDownloadScheduler.
 */
public final class OddYaraDownloadSchedulerFactory implements Factory<OddYaraDownloadScheduler> {
    private final Provider<IJobEnqueue> jobEnqueueProvider;
    private final Provider<RetrySendMsgManager> retrySendMsgManagerProvider;
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<ODDUtils> oddUtilsProvider;

    public OddYaraDownloadSchedulerFactory(Provider<IJobEnqueue> jobEnqueueProvider,
                                           Provider<RetrySendMsgManager> retrySendMsgManagerProvider,
                                           Provider<DeviceSettings> settingsProvider,
                                           Provider<Utils> utilsProvider,
                                           Provider<ODDUtils> oddUtilsProvider) {
        this.jobEnqueueProvider = jobEnqueueProvider;
        this.retrySendMsgManagerProvider = retrySendMsgManagerProvider;
        this.settingsProvider = settingsProvider;
        this.utilsProvider = utilsProvider;
        this.oddUtilsProvider = oddUtilsProvider;
    }

    @Override
    public OddYaraDownloadScheduler get() {
        return new OddYaraDownloadScheduler(jobEnqueueProvider.get(), retrySendMsgManagerProvider.get(),
                settingsProvider.get(), utilsProvider.get(), oddUtilsProvider.get());
    }

    public static OddYaraDownloadSchedulerFactory create(Provider<IJobEnqueue> jobEnqueueProvider,
                                                         Provider<RetrySendMsgManager> retrySendMsgManagerProvider,
                                                         Provider<DeviceSettings> settingsProvider,
                                                         Provider<Utils> utilsProvider,
                                                         Provider<ODDUtils> oddUtilsProvider) {
        return new OddYaraDownloadSchedulerFactory(jobEnqueueProvider, retrySendMsgManagerProvider,
                settingsProvider, utilsProvider, oddUtilsProvider);
    }
}
