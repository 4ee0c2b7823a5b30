package com.gallarix.core.retry_msg.impl;

import com.gallarix.core.common.utils.PolicyUtils;
import com.gallarix.core.components.security.NetworkSecurity;
import com.gallarix.core.dao.DeviceDetectedAttributeDao;
import com.gallarix.core.threats.ThreatResultsListener;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new NetworkSecurityRetrySendMsgHandler.
 */
public final class NetworkSecurityRetrySendMsgHandler_Factory implements Factory<NetworkSecurityRetrySendMsgHandler> {
    private final Provider<PolicyUtils> policyUtilsProvider;
    private final Provider<DeviceDetectedAttributeDao> deviceDetectedAttributeDaoProvider;
    private final Provider<NetworkSecurity> networkSecurityProvider;
    private final Provider<ThreatResultsListener> threatResultsListenerProvider;

    public NetworkSecurityRetrySendMsgHandler_Factory(Provider<PolicyUtils> policyUtilsProvider,
                                                      Provider<DeviceDetectedAttributeDao> deviceDetectedAttributeDaoProvider,
                                                      Provider<NetworkSecurity> networkSecurityProvider,
                                                      Provider<ThreatResultsListener> threatResultsListenerProvider) {
        this.policyUtilsProvider = policyUtilsProvider;
        this.deviceDetectedAttributeDaoProvider = deviceDetectedAttributeDaoProvider;
        this.networkSecurityProvider = networkSecurityProvider;
        this.threatResultsListenerProvider = threatResultsListenerProvider;
    }

    @Override
    public NetworkSecurityRetrySendMsgHandler get() {
        return new NetworkSecurityRetrySendMsgHandler(policyUtilsProvider.get(),
                deviceDetectedAttributeDaoProvider.get(), networkSecurityProvider.get(),
                threatResultsListenerProvider.get());
    }

    public static NetworkSecurityRetrySendMsgHandler_Factory create(Provider<PolicyUtils> policyUtilsProvider,
                                                                    Provider<DeviceDetectedAttributeDao> deviceDetectedAttributeDaoProvider,
                                                                    Provider<NetworkSecurity> networkSecurityProvider,
                                                                    Provider<ThreatResultsListener> threatResultsListenerProvider) {
        return new NetworkSecurityRetrySendMsgHandler_Factory(policyUtilsProvider,
                deviceDetectedAttributeDaoProvider, networkSecurityProvider, threatResultsListenerProvider);
    }
}
