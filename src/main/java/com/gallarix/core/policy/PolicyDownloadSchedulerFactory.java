/*
 * Builds PolicyDownloadScheduler instances for dagger's Factory interface. Each get call goes
 * through createPolicy and makes a new scheduler. Four dependencies are resolved from their
 * providers at that moment. The retry message handler is passed as its Provider, leaving it to the
 * scheduler when to obtain it.
 */
package com.gallarix.core.policy;

import javax.inject.Provider;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.retry_msg.PolicyRetrySendMsgHandler;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import dagger.internal.Factory;

public final class PolicyDownloadSchedulerFactory implements Factory<PolicyDownloadScheduler> {
    private final Provider<IJobEnqueue> jobEnqueueProvider;
    private final Provider<RetrySendMsgManager> retryProvider;
    /**
     * Supplies the DeviceSettings instance passed as the scheduler's third argument.
     */
    private final Provider<DeviceSettings> loggerProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<PolicyRetrySendMsgHandler> retryMsgProvider;

    public PolicyDownloadSchedulerFactory(Provider<IJobEnqueue> jobEnqueueProvider, Provider<RetrySendMsgManager> retryProvider, Provider<DeviceSettings> loggerProvider, Provider<Utils> utilsProvider, Provider<PolicyRetrySendMsgHandler> retryMsgProvider) {
        this.jobEnqueueProvider = jobEnqueueProvider;
        this.retryProvider = retryProvider;
        this.loggerProvider = loggerProvider;
        this.utilsProvider = utilsProvider;
        this.retryMsgProvider = retryMsgProvider;
    }


    public PolicyDownloadScheduler createPolicy() {
        return new PolicyDownloadScheduler(
                jobEnqueueProvider.get(),
                retryProvider.get(),
                loggerProvider.get(),
                utilsProvider.get(),
                retryMsgProvider);
    }

    /**
     * Static creation path equal to calling the constructor with the same five providers.
     */
    public static PolicyDownloadSchedulerFactory newFactory(Provider<IJobEnqueue> jobEnqueueProvider, Provider<RetrySendMsgManager> retryProvider, Provider<DeviceSettings> loggerProvider, Provider<Utils> utilsProvider, Provider<PolicyRetrySendMsgHandler> retryMsgProvider) {
        return new PolicyDownloadSchedulerFactory(jobEnqueueProvider, retryProvider, loggerProvider, utilsProvider, retryMsgProvider);
    }

    @Override
    public PolicyDownloadScheduler get() {
        // No instance is cached here, so every injection point gets its own scheduler.
        return createPolicy();
    }
}
