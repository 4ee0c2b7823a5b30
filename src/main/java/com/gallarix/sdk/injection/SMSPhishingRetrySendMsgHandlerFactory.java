/*
 * Builds an SMSPhishingRetrySendMsgHandler for a Dagger component by delegating to
 * SdkInjectionModule.provideSmsPhishingRetrySendMsgHandler. The constructor and create only record
 * the module and fourteen Providers, and nothing is resolved at that point. Each get or provide
 * call asks every Provider for its value in field order. It then hands the fourteen results
 * positionally to the module method and rejects a null result. The factory keeps no handler of its
 * own, so repeated get calls each reach the module method again.
 */
package com.gallarix.sdk.injection;

import javax.inject.Provider;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.PolicyUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.dao.DeviceDetectedAttributeDao;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.dao.SmsMessagesDao;
import com.gallarix.core.dao.UrlThreatFactorsDao;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.retry_msg.impl.SMSPhishingRetrySendMsgHandler;
import com.gallarix.core.server.apis.GetURLThreatFactorsApiMethod;
import com.gallarix.core.sms.SMSObserverManager;
import com.gallarix.core.threats.ThreatResultsListener;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Every field is final and set once in the constructor, so one factory can serve any number of get
 * calls without a reset.
 */
public final class SMSPhishingRetrySendMsgHandlerFactory implements Factory<SMSPhishingRetrySendMsgHandler> {
    /**
     * The module holds the construction logic; this class only gathers the inputs for it.
     */
    private final SdkInjectionModule module;
    private final Provider<GetURLThreatFactorsApiMethod> getUrlThreatFactorsApiMethodProvider;
    /**
     * Despite its name, this field supplies the DeviceDetectedAttributeDao, which provide passes
     * as the second argument of the module method.
     */
    private final Provider<DeviceDetectedAttributeDao> coreProvider;
    private final Provider<UrlThreatFactorsDao> urlThreatFactorsDaoProvider;
    /**
     * A single Provider wrapping a VPNSettingsProvider; the repeated word is only the field naming
     * pattern, not a second level of indirection.
     */
    private final Provider<VPNSettingsProvider> vpnSettingsProviderProvider;
    private final Provider<RetryMsgDao> retryMsgDaoProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<PolicyUtils> policyUtilsProvider;
    private final Provider<CommonUtils> commonUtilsProvider;
    private final Provider<RetrySendMsgManager> retrySendMsgManagerProvider;
    private final Provider<SMSObserverManager> smsObserverManagerProvider;
    private final Provider<DeviceSettings> deviceSettingsProvider;
    private final Provider<SmsMessagesDao> smsMessagesDaoProvider;
    private final Provider<StatusNotifier> statusNotifierProvider;
    private final Provider<ThreatResultsListener> threatResultsListenerProvider;

    /**
     * Stores references only and calls no Provider, so creating the factory never builds any of
     * the handler's dependencies. A null Provider passed here would only show up as a
     * NullPointerException on the first provide.
     */
    public SMSPhishingRetrySendMsgHandlerFactory(final SdkInjectionModule module,
                                                 final Provider<GetURLThreatFactorsApiMethod> getUrlThreatFactorsApiMethodProvider,
                                                 final Provider<DeviceDetectedAttributeDao> coreProvider,
                                                 final Provider<UrlThreatFactorsDao> urlThreatFactorsDaoProvider,
                                                 final Provider<VPNSettingsProvider> vpnSettingsProviderProvider,
                                                 final Provider<RetryMsgDao> retryMsgDaoProvider,
                                                 final Provider<Utils> utilsProvider,
                                                 final Provider<PolicyUtils> policyUtilsProvider,
                                                 final Provider<CommonUtils> commonUtilsProvider,
                                                 final Provider<RetrySendMsgManager> retrySendMsgManagerProvider,
                                                 final Provider<SMSObserverManager> smsObserverManagerProvider,
                                                 final Provider<DeviceSettings> deviceSettingsProvider,
                                                 final Provider<SmsMessagesDao> smsMessagesDaoProvider,
                                                 final Provider<StatusNotifier> statusNotifierProvider,
                                                 final Provider<ThreatResultsListener> threatResultsListenerProvider) {
        this.module = module;
        this.getUrlThreatFactorsApiMethodProvider = getUrlThreatFactorsApiMethodProvider;
        this.coreProvider = coreProvider;
        this.urlThreatFactorsDaoProvider = urlThreatFactorsDaoProvider;
        this.vpnSettingsProviderProvider = vpnSettingsProviderProvider;
        this.retryMsgDaoProvider = retryMsgDaoProvider;
        this.utilsProvider = utilsProvider;
        this.policyUtilsProvider = policyUtilsProvider;
        this.commonUtilsProvider = commonUtilsProvider;
        this.retrySendMsgManagerProvider = retrySendMsgManagerProvider;
        this.smsObserverManagerProvider = smsObserverManagerProvider;
        this.deviceSettingsProvider = deviceSettingsProvider;
        this.smsMessagesDaoProvider = smsMessagesDaoProvider;
        this.statusNotifierProvider = statusNotifierProvider;
        this.threatResultsListenerProvider = threatResultsListenerProvider;
    }

    @Override
    public SMSPhishingRetrySendMsgHandler get() {
        return provide();
    }

    public SMSPhishingRetrySendMsgHandler provide() {
        // Java evaluates the arguments left to right, so the fourteen Providers are called in the
        // listed order before the module method runs. If any Provider throws, the remaining ones
        // and the module call are skipped. The arguments are positional, so this list must follow
        // the module method's parameter order. A null return is turned into a NullPointerException
        // carrying the given message instead of reaching the caller.
        return Preconditions.checkNotNull(module.provideSmsPhishingRetrySendMsgHandler(getUrlThreatFactorsApiMethodProvider.get(), coreProvider.get(), urlThreatFactorsDaoProvider.get(), vpnSettingsProviderProvider.get(), retryMsgDaoProvider.get(), utilsProvider.get(), policyUtilsProvider.get(), commonUtilsProvider.get(), retrySendMsgManagerProvider.get(), smsObserverManagerProvider.get(), deviceSettingsProvider.get(), smsMessagesDaoProvider.get(), statusNotifierProvider.get(), threatResultsListenerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static equivalent of the constructor, taking the same parameters in the same order; it
     * resolves nothing and returns a new factory on every call.
     */
    public static SMSPhishingRetrySendMsgHandlerFactory create(final SdkInjectionModule module,
                                                               final Provider<GetURLThreatFactorsApiMethod> getUrlThreatFactorsApiMethodProvider,
                                                               final Provider<DeviceDetectedAttributeDao> coreProvider,
                                                               final Provider<UrlThreatFactorsDao> urlThreatFactorsDaoProvider,
                                                               final Provider<VPNSettingsProvider> vpnSettingsProviderProvider,
                                                               final Provider<RetryMsgDao> retryMsgDaoProvider,
                                                               final Provider<Utils> utilsProvider,
                                                               final Provider<PolicyUtils> policyUtilsProvider,
                                                               final Provider<CommonUtils> commonUtilsProvider,
                                                               final Provider<RetrySendMsgManager> retrySendMsgManagerProvider,
                                                               final Provider<SMSObserverManager> smsObserverManagerProvider,
                                                               final Provider<DeviceSettings> deviceSettingsProvider,
                                                               final Provider<SmsMessagesDao> smsMessagesDaoProvider,
                                                               final Provider<StatusNotifier> statusNotifierProvider,
                                                               final Provider<ThreatResultsListener> threatResultsListenerProvider) {
        return new SMSPhishingRetrySendMsgHandlerFactory(module, getUrlThreatFactorsApiMethodProvider, coreProvider, urlThreatFactorsDaoProvider, vpnSettingsProviderProvider, retryMsgDaoProvider, utilsProvider, policyUtilsProvider, commonUtilsProvider, retrySendMsgManagerProvider, smsObserverManagerProvider, deviceSettingsProvider, smsMessagesDaoProvider, statusNotifierProvider, threatResultsListenerProvider);
    }
}
