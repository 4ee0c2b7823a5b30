package com.gallarix.sdk.injection;

import com.gallarix.a.a.a_2;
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
import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

/**
 * Builds the handler through SdkInjectionModule. The constructor only stores the module and the
 * nine a_2 references. Nothing is fetched until provide runs, so each get() pulls every dependency
 * again at that moment.
 */
public final class DeviceDetectedAttributesRetrySendMsgHandlerFactory implements Factory<DeviceDetectedAttributesRetrySendMsgHandler> {
    private final SdkInjectionModule module;

    private final a_2<UrlThreatFactorsDao> urlThreatFactorsDaoProvider;

    private final a_2<DeviceDetectedAttributeDao> deviceDetectedAttributeDaoProvider;

    private final a_2<VPNSettingsProvider> vpnSettingsProvider;

    private final a_2<RetryMsgDao> connectionProvider;

    private final a_2<Utils> utilsProvider;

    private final a_2<PolicyUtils> policyUtilsProvider;

    private final a_2<CommonUtils> commonUtilsProvider;

    private final a_2<RetrySendMsgManager> retryProvider;

    /**
     * Names do not follow types here: eventsProvider supplies the ThreatResultsListener and
     * connectionProvider supplies the RetryMsgDao.
     */
    private final a_2<ThreatResultsListener> eventsProvider;

    public DeviceDetectedAttributesRetrySendMsgHandlerFactory(SdkInjectionModule module,
                                                              a_2<UrlThreatFactorsDao> urlThreatFactorsDaoProvider,
                                                              a_2<DeviceDetectedAttributeDao> deviceDetectedAttributeDaoProvider,
                                                              a_2<VPNSettingsProvider> vpnSettingsProvider,
                                                              a_2<RetryMsgDao> connectionProvider,
                                                              a_2<Utils> utilsProvider,
                                                              a_2<PolicyUtils> policyUtilsProvider,
                                                              a_2<CommonUtils> commonUtilsProvider,
                                                              a_2<RetrySendMsgManager> retryProvider, a_2<ThreatResultsListener> eventsProvider) {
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
                                                                            a_2<UrlThreatFactorsDao> urlThreatFactorsDaoProvider,
                                                                            a_2<DeviceDetectedAttributeDao> deviceDetectedAttributeDaoProvider,
                                                                            a_2<VPNSettingsProvider> vpnSettingsProvider,
                                                                            a_2<RetryMsgDao> connectionProvider,
                                                                            a_2<Utils> utilsProvider,
                                                                            a_2<PolicyUtils> policyUtilsProvider,
                                                                            a_2<CommonUtils> commonUtilsProvider,
                                                                            a_2<RetrySendMsgManager> retryProvider, a_2<ThreatResultsListener> eventsProvider) {
        return new DeviceDetectedAttributesRetrySendMsgHandlerFactory(module, urlThreatFactorsDaoProvider, deviceDetectedAttributeDaoProvider, vpnSettingsProvider, connectionProvider, utilsProvider, policyUtilsProvider, commonUtilsProvider, retryProvider, eventsProvider);
    }
}
