/*
 * Supplies DeviceDetectedAttributesRetrySendMsgHandler instances by handing nine injected
 * dependencies to SdkInjectionModule.provideDeviceDetectedAttributesRetrySendMsgHandler. A caller
 * builds the factory once through create or the constructor, then calls get, which goes straight
 * to provide. provide reads each provider in the module method's parameter order, calls the module
 * and rejects a null result. The module method shown constructs a new handler on each call, so
 * every get returns a fresh handler built from whatever the providers give at that moment.
 */
package com.gallarix.sdk.injection;

import javax.inject.Provider;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.PolicyUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.dao.DeviceDetectedAttributeDao;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.dao.UrlThreatFactorsDao;
import com.gallarix.core.retry_msg.impl.DeviceDetectedAttributesRetrySendMsgHandler;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.threats.ThreatResultsListener;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds the handler through SdkInjectionModule. The constructor only stores the module and the
 * nine providers. Nothing is fetched until provide runs, so each get() pulls every dependency
 * again at that moment.
 */
public final class DeviceDetectedAttributesRetrySendMsgHandlerFactory implements Factory<DeviceDetectedAttributesRetrySendMsgHandler> {
    /**
     * The module whose method does the actual construction; it is held for the factory's lifetime.
     */
    private final SdkInjectionModule module;

    /**
     * Read first in provide, matching the module method's first parameter.
     */
    private final Provider<UrlThreatFactorsDao> urlThreatFactorsDaoProvider;

    private final Provider<DeviceDetectedAttributeDao> deviceDetectedAttributeDaoProvider;

    private final Provider<VPNSettingsProvider> vpnSettingsProvider;

    private final Provider<RetryMsgDao> retryMsgDaoProvider;

    private final Provider<Utils> utilsProvider;

    private final Provider<PolicyUtils> policyUtilsProvider;

    private final Provider<CommonUtils> commonUtilsProvider;

    private final Provider<RetrySendMsgManager> retrySendMsgManagerProvider;

    /**
     * Last argument to the module method.
     */
    private final Provider<ThreatResultsListener> threatResultsListenerProvider;

    /**
     * No argument is checked here; a null module or provider only fails later, with a
     * NullPointerException, when provide dereferences it.
     */
    public DeviceDetectedAttributesRetrySendMsgHandlerFactory(SdkInjectionModule module,
                                                              Provider<UrlThreatFactorsDao> urlThreatFactorsDaoProvider,
                                                              Provider<DeviceDetectedAttributeDao> deviceDetectedAttributeDaoProvider,
                                                              Provider<VPNSettingsProvider> vpnSettingsProvider,
                                                              Provider<RetryMsgDao> retryMsgDaoProvider,
                                                              Provider<Utils> utilsProvider,
                                                              Provider<PolicyUtils> policyUtilsProvider,
                                                              Provider<CommonUtils> commonUtilsProvider,
                                                              Provider<RetrySendMsgManager> retrySendMsgManagerProvider, Provider<ThreatResultsListener> threatResultsListenerProvider) {
        // All fields are final, so the set of providers is fixed once the constructor returns.
        this.module = module;
        this.urlThreatFactorsDaoProvider = urlThreatFactorsDaoProvider;
        this.deviceDetectedAttributeDaoProvider = deviceDetectedAttributeDaoProvider;
        this.vpnSettingsProvider = vpnSettingsProvider;
        this.retryMsgDaoProvider = retryMsgDaoProvider;
        this.utilsProvider = utilsProvider;
        this.policyUtilsProvider = policyUtilsProvider;
        this.commonUtilsProvider = commonUtilsProvider;
        this.retrySendMsgManagerProvider = retrySendMsgManagerProvider;
        this.threatResultsListenerProvider = threatResultsListenerProvider;
    }

    @Override
    public DeviceDetectedAttributesRetrySendMsgHandler get() {
        // Delegates without caching, so two get calls produce two separate handlers.
        return provide();
    }

    public DeviceDetectedAttributesRetrySendMsgHandler provide() {
        // Every parameter type is distinct, so passing the providers in the wrong order would not
        // compile. If any provider's get throws, the later ones are not read and no handler is
        // built. A null from the module makes Preconditions.checkNotNull throw a
        // NullPointerException carrying the given message.
        return Preconditions.checkNotNull(
                module.provideDeviceDetectedAttributesRetrySendMsgHandler(urlThreatFactorsDaoProvider.get(), deviceDetectedAttributeDaoProvider.get(), vpnSettingsProvider.get(), retryMsgDaoProvider.get(), utilsProvider.get(), policyUtilsProvider.get(), commonUtilsProvider.get(), retrySendMsgManagerProvider.get(), threatResultsListenerProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that only forwards to the constructor, with the same argument order.
     */
    public static DeviceDetectedAttributesRetrySendMsgHandlerFactory create(SdkInjectionModule module,
                                                                            Provider<UrlThreatFactorsDao> urlThreatFactorsDaoProvider,
                                                                            Provider<DeviceDetectedAttributeDao> deviceDetectedAttributeDaoProvider,
                                                                            Provider<VPNSettingsProvider> vpnSettingsProvider,
                                                                            Provider<RetryMsgDao> retryMsgDaoProvider,
                                                                            Provider<Utils> utilsProvider,
                                                                            Provider<PolicyUtils> policyUtilsProvider,
                                                                            Provider<CommonUtils> commonUtilsProvider,
                                                                            Provider<RetrySendMsgManager> retrySendMsgManagerProvider, Provider<ThreatResultsListener> threatResultsListenerProvider) {
        return new DeviceDetectedAttributesRetrySendMsgHandlerFactory(module, urlThreatFactorsDaoProvider, deviceDetectedAttributeDaoProvider, vpnSettingsProvider, retryMsgDaoProvider, utilsProvider, policyUtilsProvider, commonUtilsProvider, retrySendMsgManagerProvider, threatResultsListenerProvider);
    }
}
