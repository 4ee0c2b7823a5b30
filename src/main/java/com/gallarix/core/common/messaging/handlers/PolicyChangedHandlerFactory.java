package com.gallarix.core.common.messaging.handlers;

import android.content.Context;

import com.gallarix.core.app_manager.AppRegistry;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.policy.PolicyDownloadScheduler;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new PolicyChangedHandler (push type POLICY_CHANGE).
 */
public final class PolicyChangedHandlerFactory implements Factory<PolicyChangedHandler> {
    private final Provider<Context> contextProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<PolicyDownloadScheduler> policyDownloadSchedulerProvider;
    private final Provider<AppRegistry> appRegistryProvider;

    public PolicyChangedHandlerFactory(Provider<Context> contextProvider,
                                       Provider<Utils> utilsProvider,
                                       Provider<PolicyDownloadScheduler> policyDownloadSchedulerProvider,
                                       Provider<AppRegistry> appRegistryProvider) {
        this.contextProvider = contextProvider;
        this.utilsProvider = utilsProvider;
        this.policyDownloadSchedulerProvider = policyDownloadSchedulerProvider;
        this.appRegistryProvider = appRegistryProvider;
    }

    @Override
    public PolicyChangedHandler get() {
        return new PolicyChangedHandler(policyDownloadSchedulerProvider.get());
    }

    public static PolicyChangedHandlerFactory create(Provider<Context> contextProvider,
                                                     Provider<Utils> utilsProvider,
                                                     Provider<PolicyDownloadScheduler> policyDownloadSchedulerProvider,
                                                     Provider<AppRegistry> appRegistryProvider) {
        return new PolicyChangedHandlerFactory(contextProvider, utilsProvider,
                policyDownloadSchedulerProvider, appRegistryProvider);
    }
}
