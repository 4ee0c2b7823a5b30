package com.gallarix.sdk.retry_msg.impl;

import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.common.utils.PolicyUtils;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.core.policy.PolicyDownloadScheduler;
import com.gallarix.core.root.RootDetectionScheduler;
import com.gallarix.core.server.LocalServerService;
import com.gallarix.sdk.apimethods.PolicyApiMethod;
import com.gallarix.sdk.settings.SdkConfigStore;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new PolicyRetrySendMsgHandler; the PolicyApiMethod provider itself is handed
 * on, so the handler asks it for a method on each download.
 */
public final class PolicyRetrySendMsgHandler_Factory implements Factory<com.gallarix.core.retry_msg.PolicyRetrySendMsgHandler> {
    private final Provider<PolicyDownloadScheduler> policyDownloadSchedulerProvider;
    private final Provider<DevicePropertiesScheduler> devicePropertiesSchedulerProvider;
    private final Provider<PolicyUtils> policyUtilsProvider;
    private final Provider<SdkConfigStore> settingsProvider;
    private final Provider<AppListProcessorManager> appListProcessorManagerProvider;
    private final Provider<RootDetectionScheduler> rootDetectionSchedulerProvider;
    private final Provider<PolicyApiMethod> policyApiMethodProvider;
    private final Provider<LocalServerService> localServerProvider;

    public PolicyRetrySendMsgHandler_Factory(Provider<PolicyDownloadScheduler> policyDownloadSchedulerProvider,
                                             Provider<DevicePropertiesScheduler> devicePropertiesSchedulerProvider,
                                             Provider<PolicyUtils> policyUtilsProvider,
                                             Provider<SdkConfigStore> settingsProvider,
                                             Provider<AppListProcessorManager> appListProcessorManagerProvider,
                                             Provider<RootDetectionScheduler> rootDetectionSchedulerProvider,
                                             Provider<PolicyApiMethod> policyApiMethodProvider,
                                             Provider<LocalServerService> localServerProvider) {
        this.policyDownloadSchedulerProvider = policyDownloadSchedulerProvider;
        this.devicePropertiesSchedulerProvider = devicePropertiesSchedulerProvider;
        this.policyUtilsProvider = policyUtilsProvider;
        this.settingsProvider = settingsProvider;
        this.appListProcessorManagerProvider = appListProcessorManagerProvider;
        this.rootDetectionSchedulerProvider = rootDetectionSchedulerProvider;
        this.policyApiMethodProvider = policyApiMethodProvider;
        this.localServerProvider = localServerProvider;
    }

    @Override
    public com.gallarix.core.retry_msg.PolicyRetrySendMsgHandler get() {
        return new PolicyRetrySendMsgHandler(policyDownloadSchedulerProvider.get(), devicePropertiesSchedulerProvider.get(),
                policyUtilsProvider.get(), settingsProvider.get(), appListProcessorManagerProvider.get(),
                rootDetectionSchedulerProvider.get(), policyApiMethodProvider, localServerProvider.get());
    }

    public static PolicyRetrySendMsgHandler_Factory create(Provider<PolicyDownloadScheduler> policyDownloadSchedulerProvider,
                                                           Provider<DevicePropertiesScheduler> devicePropertiesSchedulerProvider,
                                                           Provider<PolicyUtils> policyUtilsProvider,
                                                           Provider<SdkConfigStore> settingsProvider,
                                                           Provider<AppListProcessorManager> appListProcessorManagerProvider,
                                                           Provider<RootDetectionScheduler> rootDetectionSchedulerProvider,
                                                           Provider<PolicyApiMethod> policyApiMethodProvider,
                                                           Provider<LocalServerService> localServerProvider) {
        return new PolicyRetrySendMsgHandler_Factory(policyDownloadSchedulerProvider, devicePropertiesSchedulerProvider,
                policyUtilsProvider, settingsProvider, appListProcessorManagerProvider, rootDetectionSchedulerProvider,
                policyApiMethodProvider, localServerProvider);
    }
}
