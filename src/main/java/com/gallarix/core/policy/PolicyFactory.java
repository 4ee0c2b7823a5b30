package com.gallarix.core.policy;

import com.gallarix.a.a.a_2;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.retry_msg.RetryMsgHandler;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.dagger.a.c_2;

/**
 * Every createPolicy call builds a new PolicyDownloadScheduler.
 */
public final class PolicyFactory implements c_2<PolicyDownloadScheduler> {
    private final a_2<IJobEnqueue> jobEnqueueProvider;
    private final a_2<RetrySendMsgManager> retryProvider;
    /**
     * Despite its name, this provider supplies DeviceSettings.
     */
    private final a_2<DeviceSettings> loggerProvider;
    private final a_2<Utils> utilsProvider;
    private final a_2<RetryMsgHandler> retryMsgProvider;

    public PolicyFactory(a_2<IJobEnqueue> jobEnqueueProvider, a_2<RetrySendMsgManager> retryProvider, a_2<DeviceSettings> loggerProvider, a_2<Utils> utilsProvider, a_2<RetryMsgHandler> retryMsgProvider) {
        this.jobEnqueueProvider = jobEnqueueProvider;
        this.retryProvider = retryProvider;
        this.loggerProvider = loggerProvider;
        this.utilsProvider = utilsProvider;
        this.retryMsgProvider = retryMsgProvider;
    }


    /**
     * The first four providers are resolved with get() on each call; retryMsgProvider is passed
     * through as the provider itself, not a value.
     */
    public PolicyDownloadScheduler createPolicy() {
        return new PolicyDownloadScheduler(
                jobEnqueueProvider.get(),
                retryProvider.get(),
                loggerProvider.get(),
                utilsProvider.get(),
                retryMsgProvider);
    }

    public static PolicyFactory newFactory(a_2<IJobEnqueue> jobEnqueueProvider, a_2<RetrySendMsgManager> retryProvider, a_2<DeviceSettings> loggerProvider, a_2<Utils> utilsProvider, a_2<RetryMsgHandler> retryMsgProvider) {
        return new PolicyFactory(jobEnqueueProvider, retryProvider, loggerProvider, utilsProvider, retryMsgProvider);
    }

    /**
     * Returns the same as createPolicy, so each call yields a new instance.
     */
    @Override
    public Object get() {
        return createPolicy();
    }
}
