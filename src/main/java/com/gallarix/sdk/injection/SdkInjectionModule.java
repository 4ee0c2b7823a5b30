/*
 * Builds the SDK's components from already-resolved dependencies. Each method takes its
 * collaborators as parameters and returns a newly constructed object, and the module keeps no
 * state and caches nothing. The factories in this package hold one module instance and call the
 * matching method from their provide. The methods are package-private, so only code in this
 * package, such as those factories, can call them. Scope or reuse, if any, has to come from
 * whoever calls these methods, because a second call always yields a second object.
 */
package com.gallarix.sdk.injection;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.token.ServerDownState;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.IPolicyUtils;
import com.gallarix.core.common.utils.IUtils;
import com.gallarix.core.common.utils.ODDUtils;
import com.gallarix.core.common.utils.PolicyUtils;
import com.gallarix.core.common.utils.ScannedAppsUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.jobs.fastanalysis.FastAnalysisJobHandler;
import com.gallarix.core.components.jobs.providers.DeviceMsgQueueJobHandler;
import com.gallarix.core.components.jobs.providers.RetryMsgQueueJobHandler;
import com.gallarix.core.components.packages.NoOpPackageHandler;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.dao.DeviceDetectedAttributeDao;
import com.gallarix.core.dao.DevicePropertyDao;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.dao.SmsMessagesDao;
import com.gallarix.core.dao.UrlThreatFactorsDao;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.nativeapi.NativeApi;
import com.gallarix.core.policy.PolicyApiHandler;
import com.gallarix.core.policy.threatfactors.AppThreatFactorsCache;
import com.gallarix.core.retry_msg.impl.DeviceDetectedAttributesRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.SMSPhishingRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.ThreatListRetrySendMsgHandler;
import com.gallarix.core.retry_msg.RetrySendMsgHandlerFactory;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.server.apis.GetURLThreatFactorsApiMethod;
import com.gallarix.core.sms.SMSObserverManager;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.core.threats.ThreatManager;
import com.gallarix.core.threats.ThreatResultsListener;
import com.gallarix.sdk.logging.AndroidLogger;
import com.gallarix.sdk.settings.SdkConfigStore;

/**
 * Not final and holds no fields, so one instance can be shared by every factory in the package.
 */
public class SdkInjectionModule {

    /**
     * Forwards context, preferences, JSON converter and native API to SdkConfigStore in that
     * order; each call creates a separate store over whatever SharedPreferences it is given.
     */
    SdkConfigStore provideSdkStorage(Context context, SharedPreferences preferences,
                                     JsonConverter jsonConverter, NativeApi nativeApi) {
        return new SdkConfigStore(context, preferences, jsonConverter, nativeApi);
    }

    /**
     * Every logger built here gets the same fixed tag, and each call returns a new AndroidLogger;
     * SdkLoggerFactory is the caller that null-checks it.
     */
    AndroidLogger provideSdkLogger() {
        return new AndroidLogger("SBMSDK");
    }

    /**
     * FastAnalysisJobHandlerFactory supplies these four arguments.
     */
    FastAnalysisJobHandler provideFastAnalysisJobHandler(RetrySendMsgHandlerFactory factory,
                                                NoOpPackageHandler noOpPackageHandler, IUtils utils,
                                                PolicyApiHandler policyApiHandler) {
        // The arguments go through in the same order as the parameters.
        return new FastAnalysisJobHandler(factory, noOpPackageHandler, utils, policyApiHandler);
    }

    /**
     * Called from DeviceMsgQueueJobHandlerFactory, which passes the RetryMsgDao first.
     */
    DeviceMsgQueueJobHandler provideDeviceMsgQueueJobHandler(RetryMsgDao dao, RetrySendMsgHandlerFactory factory) {
        return new DeviceMsgQueueJobHandler(dao, factory);
    }

    /**
     * Called from RetryMsgQueueJobHandlerFactory.
     */
    RetryMsgQueueJobHandler provideRetryMsgQueueJobHandler(Utils utils, RetryMsgDao dao, RetrySendMsgHandlerFactory factory,
                                                           ServerDownState serverStatus,
                                                           RetrySendMsgManager retrySendMsgManager,
                                                           StatusNotifier statusNotifier) {
        return new RetryMsgQueueJobHandler(utils, dao, factory, serverStatus, retrySendMsgManager, statusNotifier);
    }

    /**
     * Takes fourteen collaborators and passes them on in the same order. Here
     * DeviceDetectedAttributeDao comes before UrlThreatFactorsDao, the reverse of
     * provideDeviceDetectedAttributesRetrySendMsgHandler, so any caller's providers must follow
     * this list.
     */
    SMSPhishingRetrySendMsgHandler provideSmsPhishingRetrySendMsgHandler(
            GetURLThreatFactorsApiMethod getURLThreatFactorsApiMethod,
            DeviceDetectedAttributeDao deviceDetectedAttributeDao,
            UrlThreatFactorsDao urlThreatFactorsDao, VPNSettingsProvider vpnSettingsProvider,
            RetryMsgDao retryMsgDao, Utils utils, PolicyUtils policyUtils, CommonUtils commonUtils,
            RetrySendMsgManager retrySendMsgManager, SMSObserverManager smsObserverManager,
            DeviceSettings deviceSettings,
            SmsMessagesDao smsMessagesDao,
            StatusNotifier statusNotifier,
            ThreatResultsListener threatResultsListener) {
        // Arguments go through in the exact order received, so the handler's constructor sees
        // DeviceDetectedAttributeDao second.
        return new SMSPhishingRetrySendMsgHandler(getURLThreatFactorsApiMethod,
                deviceDetectedAttributeDao, urlThreatFactorsDao, vpnSettingsProvider, retryMsgDao,
                utils, policyUtils, commonUtils, retrySendMsgManager, smsObserverManager,
                deviceSettings, smsMessagesDao, statusNotifier, threatResultsListener);
    }

    /**
     * Called by DeviceDetectedAttributesRetrySendMsgHandlerFactory with nine arguments. It shares
     * the DAO, VPN settings, utility, retry-manager and listener types with the SMS handler method
     * but needs neither an SMS observer nor an API method.
     */
    DeviceDetectedAttributesRetrySendMsgHandler provideDeviceDetectedAttributesRetrySendMsgHandler(
            UrlThreatFactorsDao urlThreatFactorsDao,
            DeviceDetectedAttributeDao deviceDetectedAttributeDao,
            VPNSettingsProvider vpnSettingsProvider, RetryMsgDao retryMsgDao, Utils utils,
            PolicyUtils policyUtils, CommonUtils commonUtils,
            RetrySendMsgManager retrySendMsgManager, ThreatResultsListener threatResultsListener) {
        return new DeviceDetectedAttributesRetrySendMsgHandler(urlThreatFactorsDao,
                deviceDetectedAttributeDao, vpnSettingsProvider, retryMsgDao, utils, policyUtils,
                commonUtils, retrySendMsgManager, threatResultsListener);
    }

    /**
     * Needs fifteen collaborators, with the Android Context first and the JsonConverter last.
     * Unlike the other retry handlers built here, it takes the IPolicyUtils interface instead of
     * the concrete PolicyUtils, so any IPolicyUtils implementation can be passed.
     */
    ThreatListRetrySendMsgHandler provideThreatListRetrySendMsgHandler(Context context, Utils utils,
                                                                       ThreatManager threatManager,
                                                                       DevicePropertyDao devicePropertyDao,
                                                                       DeviceSettings deviceSettings,
                                                                       NoOpPackageHandler noOpPackageHandler,
                                                                       IPolicyUtils policyUtils,
                                                                       PolicyApiHandler policyApiHandler,
                                                                       AppThreatFactorsCache appThreatFactorsCache,
                                                                       StatusNotifier statusNotifier,
                                                                       ScannedAppsUtils scannedAppsUtils,
                                                                       ODDUtils oddUtils,
                                                                       IJobEnqueue jobEnqueue,
                                                                       ThreatResultsListener threatResultsListener,
                                                                       JsonConverter jsonConverter) {
        return new ThreatListRetrySendMsgHandler(context, utils, threatManager, devicePropertyDao,
                deviceSettings, noOpPackageHandler, policyUtils, policyApiHandler,
                appThreatFactorsCache, statusNotifier, scannedAppsUtils, oddUtils, jobEnqueue,
                threatResultsListener, jsonConverter);
    }
}
