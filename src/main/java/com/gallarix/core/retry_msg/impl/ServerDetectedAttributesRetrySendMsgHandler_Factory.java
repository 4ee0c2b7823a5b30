package com.gallarix.core.retry_msg.impl;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.PolicyUtils;
import com.gallarix.core.common.utils.PropertiesUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.jobs.attributes.ServerAttributesScheduler;
import com.gallarix.core.server.apis.GetServerDetectedAttributesApiMethod;
import com.gallarix.core.threats.ThreatResultsListener;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new ServerDetectedAttributesRetrySendMsgHandler.
 */
public final class ServerDetectedAttributesRetrySendMsgHandler_Factory implements Factory<ServerDetectedAttributesRetrySendMsgHandler> {
    private final Provider<Utils> utilsProvider;
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<PropertiesUtils> propertiesUtilsProvider;
    private final Provider<PolicyUtils> policyUtilsProvider;
    private final Provider<ThreatResultsListener> threatResultsListenerProvider;
    private final Provider<GetServerDetectedAttributesApiMethod> apiMethodProvider;
    private final Provider<ServerAttributesScheduler> attributesSchedulerProvider;

    public ServerDetectedAttributesRetrySendMsgHandler_Factory(Provider<Utils> utilsProvider,
                                                               Provider<DeviceSettings> settingsProvider,
                                                               Provider<PropertiesUtils> propertiesUtilsProvider,
                                                               Provider<PolicyUtils> policyUtilsProvider,
                                                               Provider<ThreatResultsListener> threatResultsListenerProvider,
                                                               Provider<GetServerDetectedAttributesApiMethod> apiMethodProvider,
                                                               Provider<ServerAttributesScheduler> attributesSchedulerProvider) {
        this.utilsProvider = utilsProvider;
        this.settingsProvider = settingsProvider;
        this.propertiesUtilsProvider = propertiesUtilsProvider;
        this.policyUtilsProvider = policyUtilsProvider;
        this.threatResultsListenerProvider = threatResultsListenerProvider;
        this.apiMethodProvider = apiMethodProvider;
        this.attributesSchedulerProvider = attributesSchedulerProvider;
    }

    @Override
    public ServerDetectedAttributesRetrySendMsgHandler get() {
        return new ServerDetectedAttributesRetrySendMsgHandler(utilsProvider.get(), settingsProvider.get(),
                propertiesUtilsProvider.get(), policyUtilsProvider.get(), threatResultsListenerProvider.get(),
                apiMethodProvider.get(), attributesSchedulerProvider.get());
    }

    public static ServerDetectedAttributesRetrySendMsgHandler_Factory create(Provider<Utils> utilsProvider,
                                                                             Provider<DeviceSettings> settingsProvider,
                                                                             Provider<PropertiesUtils> propertiesUtilsProvider,
                                                                             Provider<PolicyUtils> policyUtilsProvider,
                                                                             Provider<ThreatResultsListener> threatResultsListenerProvider,
                                                                             Provider<GetServerDetectedAttributesApiMethod> apiMethodProvider,
                                                                             Provider<ServerAttributesScheduler> attributesSchedulerProvider) {
        return new ServerDetectedAttributesRetrySendMsgHandler_Factory(utilsProvider, settingsProvider,
                propertiesUtilsProvider, policyUtilsProvider, threatResultsListenerProvider,
                apiMethodProvider, attributesSchedulerProvider);
    }
}
