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
 * nine a_2 references. Nothing is fetched until provide runs, so each get() pulls every dependency
 * again at that moment.
 */
public final class DeviceDetectedAttributesRetrySendMsgHandlerFactory implements Factory<DeviceDetectedAttributesRetrySendMsgHandler> {
    private final SdkInjectionModule module;

    private final Provider<UrlThreatFactorsDao> urlThreatFactorsDaoProvider;

    private final Provider<DeviceDetectedAttributeDao> deviceDetectedAttributeDaoProvider;

    private final Provider<VPNSettingsProvider> vpnSettingsProvider;

    private final Provider<RetryMsgDao> connectionProvider;

    private final Provider<Utils> utilsProvider;

    private final Provider<PolicyUtils> policyUtilsProvider;

    private final Provider<CommonUtils> commonUtilsProvider;

    private final Provider<RetrySendMsgManager> retryProvider;

    /**
     * Names do not follow types here: eventsProvider supplies the ThreatResultsListener and
     * connectionProvider supplies the RetryMsgDao.
     */
    private final Provider<ThreatResultsListener> eventsProvider;

    public DeviceDetectedAttributesRetrySendMsgHandlerFactory(SdkInjectionModule module,
                                                              Provider<UrlThreatFactorsDao> urlThreatFactorsDaoProvider,
                                                              Provider<DeviceDetectedAttributeDao> deviceDetectedAttributeDaoProvider,
                                                              Provider<VPNSettingsProvider> vpnSettingsProvider,
                                                              Provider<RetryMsgDao> connectionProvider,
                                                              Provider<Utils> utilsProvider,
                                                              Provider<PolicyUtils> policyUtilsProvider,
                                                              Provider<CommonUtils> commonUtilsProvider,
                                                              Provider<RetrySendMsgManager> retryProvider, Provider<ThreatResultsListener> eventsProvider) {
        this.module = module;
        this.urlThreatFactorsDaoProvider = urlThreatFactorsDaoProvider;
        this.deviceDetectedAttributeDaoProvider = deviceDetectedAttributeDaoProvider;
        this.vpnSettingsProvider = vpnSettingsProvider;
        this.connectionProvider = connectionProvider;
        this.utilsProvider = utilsProvider;
        this.policyUtilsProvider = policyUtilsProvider;
        this.commonUtilsProvider = commonUtilsProvider;
        this.retryProvider = retryProvider;
        this.eventsProvider = eventsProvider;
    }

    /**
     * Delegates to provide, so every call, through either method, builds a new handler.
     */
    @Override
    public DeviceDetectedAttributesRetrySendMsgHandler get() {
        return provide();
    }

    /**
     * The nine get() calls run left to right in parameter order before the module method is
     * entered. The module's result is checked against null before it is returned.
     */
    public DeviceDetectedAttributesRetrySendMsgHandler provide() {
        return Preconditions.checkNotNull(
                module.provideDeviceDetectedAttributesRetrySendMsgHandler(urlThreatFactorsDaoProvider.get(), deviceDetectedAttributeDaoProvider.get(), vpnSettingsProvider.get(), connectionProvider.get(), utilsProvider.get(), policyUtilsProvider.get(), commonUtilsProvider.get(), retryProvider.get(), eventsProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Only wraps the constructor, and its parameter order must match the constructor's exactly.
     */
    public static DeviceDetectedAttributesRetrySendMsgHandlerFactory create(SdkInjectionModule module,
                                                                            Provider<UrlThreatFactorsDao> urlThreatFactorsDaoProvider,
                                                                            Provider<DeviceDetectedAttributeDao> deviceDetectedAttributeDaoProvider,
                                                                            Provider<VPNSettingsProvider> vpnSettingsProvider,
                                                                            Provider<RetryMsgDao> connectionProvider,
                                                                            Provider<Utils> utilsProvider,
                                                                            Provider<PolicyUtils> policyUtilsProvider,
                                                                            Provider<CommonUtils> commonUtilsProvider,
                                                                            Provider<RetrySendMsgManager> retryProvider, Provider<ThreatResultsListener> eventsProvider) {
        return new DeviceDetectedAttributesRetrySendMsgHandlerFactory(module, urlThreatFactorsDaoProvider, deviceDetectedAttributeDaoProvider, vpnSettingsProvider, connectionProvider, utilsProvider, policyUtilsProvider, commonUtilsProvider, retryProvider, eventsProvider);
    }
}
