package com.gallarix.sdk.configuration;

import javax.inject.Provider;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.DeviceConfigurationManager;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.policy.OddYaraDownloadScheduler;
import com.gallarix.core.policy.PolicyDownloadScheduler;
import com.gallarix.core.components.jobs.dex.LoadDexScheduler;
import com.gallarix.core.components.jobs.vpn.VpnJobDispatcher;
import com.gallarix.core.retry_msg.EventMsgQueueJob;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.server.LocalServerService;
import com.gallarix.core.server.apis.IDeviceConfigurationClientApiMethod;
import dagger.internal.Factory;
import com.gallarix.sdk.settings.SdkConfigStore;

/**
 * Builds a DeviceConfigurationJobHandler from 12 dependency providers. Every call to get or create
 * returns a new handler.
 */
public final class DeviceConfigurationFactory implements Factory<DeviceConfigurationJobHandler> {
    /**
     * Fields are matched to constructor and handler parameters by declared type and position, not
     * by name.
     */
    private final Provider<SdkConfigStore> sdkContext;

    private final Provider<IDeviceConfigurationClientApiMethod> deviceConfigurationClient;

    private final Provider<Utils> utils;

    private final Provider<VPNSettingsProvider> vpnSettingsProvider;

    private final Provider<LocalServerService> localServerService;

    private final Provider<DeviceConfigurationManager> deviceConfigurationManager;

    private final Provider<PolicyDownloadScheduler> policyEngine;

    private final Provider<OddYaraDownloadScheduler> policyStore;

    private final Provider<VpnJobDispatcher> profileLoader;

    private final Provider<RetrySendMsgManager> retryScheduler;

    private final Provider<EventMsgQueueJob> retryQueue;

    private final Provider<LoadDexScheduler> vpnSettingsHolder;

    @Override
    public DeviceConfigurationJobHandler get() {
        return create();
    }

    /**
     * Stores the providers unresolved, so no dependency is obtained until create runs. Null
     * arguments are not checked.
     */
    public DeviceConfigurationFactory(Provider<SdkConfigStore> sdkContext, Provider<IDeviceConfigurationClientApiMethod> deviceConfigurationClient, Provider<Utils> utils, Provider<VPNSettingsProvider> vpnSettingsProvider, Provider<LocalServerService> localServerService, Provider<DeviceConfigurationManager> deviceConfigurationManager, Provider<PolicyDownloadScheduler> policyEngine, Provider<OddYaraDownloadScheduler> policyStore, Provider<VpnJobDispatcher> profileLoader, Provider<RetrySendMsgManager> retryScheduler, Provider<EventMsgQueueJob> retryQueue, Provider<LoadDexScheduler> vpnSettingsHolder) {
        this.sdkContext = sdkContext;
        this.deviceConfigurationClient = deviceConfigurationClient;
        this.utils = utils;
        this.vpnSettingsProvider = vpnSettingsProvider;
        this.localServerService = localServerService;
        this.deviceConfigurationManager = deviceConfigurationManager;
        this.policyEngine = policyEngine;
        this.policyStore = policyStore;
        this.profileLoader = profileLoader;
        this.retryScheduler = retryScheduler;
        this.retryQueue = retryQueue;
        this.vpnSettingsHolder = vpnSettingsHolder;
    }

    /**
     * Calls get on all 12 providers, in argument order, before the handler is constructed. Unlike
     * ScheduleJobFactory, this resolves dependencies eagerly. Whether each value is fresh or
     * shared depends on how its binding is scoped. The argument order must match the
     * DeviceConfigurationJobHandler constructor.
     */
    public DeviceConfigurationJobHandler create() {
        return new DeviceConfigurationJobHandler(sdkContext.get(), deviceConfigurationClient.get(), utils.get(), vpnSettingsProvider.get(), localServerService.get(), deviceConfigurationManager.get(), policyEngine.get(), policyStore.get(), profileLoader.get(), retryScheduler.get(), retryQueue.get(), vpnSettingsHolder.get());
    }

    /**
     * Static equivalent of the constructor, with parameters in the same order.
     */
    public static DeviceConfigurationFactory of(Provider<SdkConfigStore> sdkContext, Provider<IDeviceConfigurationClientApiMethod> deviceConfigurationClient, Provider<Utils> utils, Provider<VPNSettingsProvider> vpnSettingsProvider, Provider<LocalServerService> localServerService, Provider<DeviceConfigurationManager> deviceConfigurationManager, Provider<PolicyDownloadScheduler> policyEngine, Provider<OddYaraDownloadScheduler> policyStore, Provider<VpnJobDispatcher> profileLoader, Provider<RetrySendMsgManager> retryScheduler, Provider<EventMsgQueueJob> retryQueue, Provider<LoadDexScheduler> vpnSettingsHolder) {
        return new DeviceConfigurationFactory(sdkContext, deviceConfigurationClient, utils, vpnSettingsProvider, localServerService, deviceConfigurationManager, policyEngine, policyStore, profileLoader, retryScheduler, retryQueue, vpnSettingsHolder);
    }
}
