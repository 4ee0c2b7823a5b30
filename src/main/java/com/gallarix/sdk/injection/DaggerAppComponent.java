/*
 * Builds the SDK's object graph and hands parts of it to the SDK client, its delegate, workers,
 * services, a notification listener and two broadcast receivers. The Builder requires a CoreModule
 * and fills the other four modules with defaults; the constructor then runs initialize followed by
 * initializeBindings, which only connect providers to one another and never call get(), so no
 * graph object is created while the component is built. Most providers are wrapped in DoubleCheck,
 * making each one a single shared instance per component. NetworkUtils, PolicyDownloadScheduler,
 * LocalServerImpl and ServerConnector sit in dependency cycles, so each is first published as a
 * DelegateFactory placeholder that initialize points at the real provider before it returns. The
 * inject methods call get(), so the first injection constructs whatever part of the graph it
 * reaches, while createUtils, createArpPoisonChecker and createDataClearManager build fresh
 * objects on every call.
 */
package com.gallarix.sdk.injection;

import android.app.Service;
import android.content.BroadcastReceiver;

import okhttp3.OkHttpClient;

import com.gallarix.core.app_manager.ApkBackupManager;
import com.gallarix.core.app_manager.ApkBackupManagerFactory;
import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.app_manager.AppListManagerFactory;
import com.gallarix.core.app_manager.AppRegistry;
import com.gallarix.core.app_manager.AppRegistryFactory;
import com.gallarix.core.app_manager.BulkModeListener;
import com.gallarix.core.app_manager.AppStateTrackerFactory;
import com.gallarix.core.app_manager.BulkModeTracker;
import com.gallarix.core.app_manager.BulkModeTrackerFactory;
import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.applist.AppListProcessorManagerFactory;
import com.gallarix.core.common.DexUnpacker;
import com.gallarix.core.common.DexUnpackerFactory;
import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.common.flags.FeatureFlagsFactory;
import com.gallarix.core.common.http.InsecureHttpClient;
import com.gallarix.core.common.http.TrustAllHttpClient;
import com.gallarix.core.common.http.WookieHttpClient;
import com.gallarix.core.common.http.MtpHttpClient;
import com.gallarix.sdk.jobs.JobHandlerFactory;
import com.gallarix.core.common.jobs.ScheduleJobJobHandler_Factory;
import com.gallarix.core.common.logging.LogCatCollector;
import com.gallarix.core.common.logging.LogCatCollectorFactory;
import com.gallarix.core.common.logging.LoggerFactory;
import com.gallarix.core.common.logging.upload.LogUploadManager;
import com.gallarix.core.common.logging.upload.LogUploadManagerFactory;
import com.gallarix.core.common.messaging.MessageHandlerFactory;
import com.gallarix.core.common.messaging.MessageHandlerFactoryProvider;
import com.gallarix.core.common.push.handlers.AttributeDetectedHandlerFactory;
import com.gallarix.core.common.push.handlers.ConfigurationChangeHandlerFactory;
import com.gallarix.core.common.messaging.handlers.HandlerModule;
import com.gallarix.core.common.messaging.handlers.LoggingHandlerFactory;
import com.gallarix.core.common.messaging.handlers.PolicyChangedHandlerFactory;
import com.gallarix.core.common.messaging.handlers.PropertiesUploadHandlerFactory;
import com.gallarix.core.common.messaging.handlers.TfChangeHandlerFactory;
import com.gallarix.core.common.service_manager.BaseService;
import com.gallarix.core.common.service_manager.BaseService_MembersInjector;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.ArpUtils;
import com.gallarix.core.common.utils.ArpUtils_Factory;
import com.gallarix.core.common.utils.BasicThreatUtils;
import com.gallarix.core.common.utils.BasicThreatUtils_Factory;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.CommonUtils_Factory;
import com.gallarix.core.common.utils.DeviceDetectedAttributesUtils;
import com.gallarix.core.common.utils.DeviceDetectedAttributesUtils_Factory;
import com.gallarix.core.common.utils.ForegroundServiceUtils;
import com.gallarix.core.common.utils.ForegroundServiceUtils_Factory;
import com.gallarix.core.common.utils.GeoLocationUtils;
import com.gallarix.core.common.utils.GeoLocationUtils_Factory;
import com.gallarix.core.common.utils.INotificationHelperUtil;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.common.utils.IUtils;
import com.gallarix.core.common.utils.LocalizationUtils;
import com.gallarix.core.common.utils.LocalizationUtils_Factory;
import com.gallarix.core.common.utils.NetworkChangeBulkDetector;
import com.gallarix.core.common.utils.NetworkChangeBulkDetector_Factory;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.utils.NetworkUtils_Factory;
import com.gallarix.core.common.utils.ODDUtils;
import com.gallarix.core.common.utils.ODDUtils_Factory;
import com.gallarix.core.common.utils.PolicyUtils;
import com.gallarix.core.common.utils.PolicyUtils_Factory;
import com.gallarix.core.common.utils.PropertiesUtils;
import com.gallarix.core.common.utils.PropertiesUtils_Factory;
import com.gallarix.core.common.utils.ScannedAppsUtils;
import com.gallarix.core.common.utils.ScannedAppsUtils_Factory;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.common.utils.crash.TrackerUtils_Factory;
import com.gallarix.core.common.work_manager.worker.BaseWorker;
import com.gallarix.core.common.work_manager.worker.BaseWorker_MembersInjector;
import com.gallarix.core.components.clearjob.ClearDataJobHandler;
import com.gallarix.core.components.cleardata.jobs.ClearDataJobHandlerFactory;
import com.gallarix.core.components.clearjob.DataClearManager;
import com.gallarix.core.components.clearjob.DataClearManager_Factory;
import com.gallarix.core.components.jobs.fastanalysis.FastAnalysisJobHandler;
import com.gallarix.core.components.jobs.appprocessing.ApkBackupJobHandler;
import com.gallarix.core.components.jobs.appprocessing.ApkBackupJobHandlerFactory;
import com.gallarix.core.components.jobs.appprocessing.AppListProcessorJobHandler;
import com.gallarix.core.components.jobs.appprocessing.AppListProcessorJobHandlerFactory;
import com.gallarix.core.components.connectivity.jobs.ConnectivityChangeJobHandler;
import com.gallarix.core.components.connectivity.jobs.ConnectivityJobFactory;
import com.gallarix.core.components.connectivity.jobs.ConnectivityJobHandler;
import com.gallarix.core.components.connectivity.jobs.ConnectivityJobHandlerFactory;
import com.gallarix.core.components.jobs.dex.LoadDexJobHandler;
import com.gallarix.core.components.jobs.handlers.dex.LoadDexJobHandlerFactory;
import com.gallarix.core.components.jobs.dex.LoadDexScheduler;
import com.gallarix.core.components.jobs.handlers.dex.LoadDexSchedulerFactory;
import com.gallarix.core.components.logsupload.LogsUploaderJob;
import com.gallarix.core.components.logsupload.LogsUploaderJobFactory;
import com.gallarix.core.components.logsupload.UriObserverManager;
import com.gallarix.core.components.jobs.handlers.logs.UriObserverManagerFactory;
import com.gallarix.core.components.jobs.providers.DeviceMsgQueueJobHandler;
import com.gallarix.core.components.jobs.providers.EventMsgQueueJobHandler;
import com.gallarix.core.components.jobs.providers.EventMsgQueueJobHandlerFactory;
import com.gallarix.core.components.jobs.providers.RetryMsgQueueJobHandler;
import com.gallarix.core.components.jobs.download.OddDownloadJobHandler;
import com.gallarix.core.components.jobs.handlers.policy.OddDownloadJobHandlerFactory;
import com.gallarix.core.components.jobs.download.PolicyDownloadJobHandler;
import com.gallarix.core.components.jobs.download.PolicyDownloadJobHandlerFactory;
import com.gallarix.core.components.jobs.device.DevicePropertiesJobHandler;
import com.gallarix.core.components.jobs.handlers.properties.DevicePropertiesJobHandlerFactory;
import com.gallarix.core.components.jobs.rootdetection.RootDetectionJobHandler;
import com.gallarix.core.components.jobs.handlers.rootdetection.RootDetectionJobHandlerFactory;
import com.gallarix.core.components.uploadsamples.UploadSamplesScheduler;
import com.gallarix.core.components.jobs.handlers.scan.UploadSamplesSchedulerFactory;
import com.gallarix.core.components.jobs.attributes.ServerAttributesJobHandler;
import com.gallarix.core.components.jobs.handlers.serverattributes.ServerAttributesJobHandlerFactory;
import com.gallarix.core.components.jobs.attributes.ServerAttributesScheduler;
import com.gallarix.core.components.jobs.handlers.serverattributes.ServerAttributesSchedulerFactory;
import com.gallarix.core.components.jobs.scan.SmsObserverJobHandler;
import com.gallarix.core.components.jobs.scan.SmsObserverJobHandlerFactory;
import com.gallarix.core.components.jobs.scan.SmsJobHandler;
import com.gallarix.core.components.jobs.scan.SmsProcessorJobHandlerFactory;
import com.gallarix.core.components.jobs.handlers.sms.SmsScanJobHandlerFactory;
import com.gallarix.core.components.jobs.vpn.StatusUpdatesJobHandler;
import com.gallarix.core.components.jobs.handlers.status.StatusUpdatesJobHandlerFactory;
import com.gallarix.core.components.jobs.vpn.VpnJobDispatcher;
import com.gallarix.core.components.jobs.handlers.status.VpnJobDispatcherFactory;
import com.gallarix.core.components.packages.NoOpPackageHandler;
import com.gallarix.core.components.packages.PackageHandlerFactory;
import com.gallarix.core.components.receivers.ApkUpdateReceiver;
import com.gallarix.core.components.receivers.ApkUpdateReceiverMembersInjector;
import com.gallarix.core.components.receivers.ConnectivityChangeReceiver;
import com.gallarix.core.components.receivers.ConnectivityChangeReceiver_MembersInjector;
import com.gallarix.core.components.security.NetworkSecurity;
import com.gallarix.core.components.security.NetworkSecurityFactory;
import com.gallarix.core.components.services.NotificationBlockListener;
import com.gallarix.core.components.services.NotificationBlockListener_MembersInjector;
import com.gallarix.core.configuration.DeviceConfigurationManager;
import com.gallarix.core.configuration.DeviceConfigurationManager_Factory;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.configuration.VPNSettingsProvider_Factory;
import com.gallarix.core.db.DatabaseHolder;
import com.gallarix.core.db.DatabaseHolderFactory;
import com.gallarix.core.detection.DetectionState;
import com.gallarix.core.detection.DetectionStateFactory;
import com.gallarix.core.mitm.ArpPoisonChecker;
import com.gallarix.core.detection.network.ArpPoisonCheckerFactory;
import com.gallarix.core.mitm.MitmScheduler;
import com.gallarix.core.mitm.MitmSchedulerFactory;
import com.gallarix.core.mitm.PropertyHandler;
import com.gallarix.core.mitm.CertificatePinningHandlerFactory;
import com.gallarix.core.detection.properties.PropertiesSourceFactory;
import com.gallarix.core.root.RootDetectionScheduler;
import com.gallarix.core.detection.root.RootDetectionSchedulerFactory;
import com.gallarix.core.root.RootDetectionHelper;
import com.gallarix.core.detection.root.RootDetectionHelperFactory;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.core.device.DevicePropertiesSchedulerFactory;
import com.gallarix.core.accessibility.CrashDialogDetector;
import com.gallarix.core.accessibility.CrashDialogDetectorFactory;
import com.gallarix.core.indicators.IndicatorListBuilder;
import com.gallarix.core.indicators.IndicatorListBuilderFactory;
import com.gallarix.core.indicators.generator.AppSetupTimesIndicatorGenerator_Factory;
import com.gallarix.core.indicators.generator.DeviceLocaleIndicatorGenerator_Factory;
import com.gallarix.core.indicators.generator.DevicePropertiesIndicatorGenerator_Factory;
import com.gallarix.core.indicators.generator.InstallationPathIndicatorGenerator_Factory;
import com.gallarix.core.indicators.generator.InstallationSourceIndicatorGenerator_Factory;
import com.gallarix.core.injection.ApiModule;
import com.gallarix.core.injection.AlarmManagerFactory;
import com.gallarix.core.injection.ApkUploadStatusDaoFactory;
import com.gallarix.core.injection.OkHttpClientFactory;
import com.gallarix.core.injection.ContentResolverFactory;
import com.gallarix.core.injection.ContextFactory;
import com.gallarix.core.injection.TelephonyManagerFactory;
import com.gallarix.core.injection.DeviceDetectedAttributeDaoFactory;
import com.gallarix.core.injection.ArpRecordDaoFactory;
import com.gallarix.core.injection.ThreatDaoFactory;
import com.gallarix.core.injection.PolicyActionParamDaoFactory;
import com.gallarix.core.injection.PolicyApplicationDaoFactory;
import com.gallarix.core.injection.PolicyGroupDaoFactory;
import com.gallarix.core.injection.PolicyMitigationDaoFactory;
import com.gallarix.core.injection.SmsMessagesDaoFactory;
import com.gallarix.core.injection.UrlThreatFactorsDaoFactory;
import com.gallarix.core.injection.EventMsgDaoFactory;
import com.gallarix.core.injection.DevicePolicyManagerFactory;
import com.gallarix.core.injection.DeviceSettingsFactory;
import com.gallarix.core.injection.InsecureHttpClientFactory;
import com.gallarix.core.injection.HttpClientConfigFactory;
import com.gallarix.core.injection.TrustAllHttpClientFactory;
import com.gallarix.core.injection.InjectionModule;
import com.gallarix.core.injection.LocationManagerFactory;
import com.gallarix.core.injection.MitmUtilsFactory;
import com.gallarix.core.injection.WookieHttpClientFactory;
import com.gallarix.core.injection.PackageManagerFactory;
import com.gallarix.core.injection.PackageResourcesModule;
import com.gallarix.core.injection.AppThreatFactorsDaoFactory;
import com.gallarix.core.injection.WifiManagerFactory;
import com.gallarix.core.injection.ResourcesFactory;
import com.gallarix.core.injection.RetryMsgDaoFactory;
import com.gallarix.core.injection.ScannedFilesDaoFactory;
import com.gallarix.core.injection.TimeoutPreferencesFactory;
import com.gallarix.core.injection.MtpHttpClientFactory;
import com.gallarix.core.injection.AppChangeDaoFactory;
import com.gallarix.core.injection.LacoonPreferencesFactory;
import com.gallarix.core.injection.DevicePropertyDaoFactory;
import com.gallarix.core.injection.RootDetectionFactory;
import com.gallarix.core.common.utils.Utils_Factory;
import com.gallarix.core.injection.ConnectivityManagerFactory;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.json.JsonConverterFactory;
import com.gallarix.core.nativeapi.NativeApi;
import com.gallarix.core.nativeapi.NativeApiFactory;
import com.gallarix.core.policy.OddYaraDownloadScheduler;
import com.gallarix.core.policy.OddYaraDownloadSchedulerFactory;
import com.gallarix.core.policy.PolicyApiHandler;
import com.gallarix.core.policy.PolicyApiHandlerFactory;
import com.gallarix.core.policy.PolicyDownloadScheduler;
import com.gallarix.core.policy.PolicyDownloadSchedulerFactory;
import com.gallarix.core.policy.threatfactors.AppThreatFactorsCache;
import com.gallarix.core.policy.threatfactors.AppThreatFactorsCacheFactory;
import com.gallarix.core.retry_msg.DeviceMsgManager;
import com.gallarix.core.retry_msg.DeviceMsgManagerFactory;
import com.gallarix.core.retry_msg.EventMsgHandlerFactory_Factory;
import com.gallarix.core.retry_msg.AppListRetrySendMsgHandler;
import com.gallarix.core.retry_msg.DeviceConfigurationRetrySendMsgHandler;
import com.gallarix.core.retry_msg.OddRetrySendMsgHandler;
import com.gallarix.core.retry_msg.PolicyRetrySendMsgHandler;
import com.gallarix.core.retry_msg.EventMsgQueueJob;
import com.gallarix.core.retry_msg.EventMsgQueueJob_Factory;
import com.gallarix.core.retry_msg.RetrySendMsgHandlerFactory_Factory;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.retry_msg.RetrySendMsgManagerFactory;
import com.gallarix.core.retry_msg.impl.AppListRetrySendMsgHandler_Factory;
import com.gallarix.core.retry_msg.impl.DeviceDetectedAttributesRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.GeneralRetrySendMsgHandler_Factory;
import com.gallarix.core.retry_msg.impl.NetworkSecurityRetrySendMsgHandler_Factory;
import com.gallarix.core.retry_msg.impl.PropertiesRetrySendMsgHandler_Factory;
import com.gallarix.core.retry_msg.impl.RootDetectionRetryHandler_Factory;
import com.gallarix.core.retry_msg.impl.ServerDetectedAttributesRetrySendMsgHandler_Factory;
import com.gallarix.core.retry_msg.impl.ThreatListRetrySendMsgHandler;
import com.gallarix.core.server.LocalServerImpl;
import com.gallarix.core.server.LocalServerImpl_Factory;
import com.gallarix.core.server.apis.AppListClientApiMethod;
import com.gallarix.core.server.apis.AppListClientApiMethod_Factory;
import com.gallarix.core.server.apis.GetServerDetectedAttributesApiMethod;
import com.gallarix.core.server.apis.GetServerDetectedAttributesApiMethod_Factory;
import com.gallarix.core.server.apis.GetURLThreatFactorsApiMethod;
import com.gallarix.core.server.apis.GetURLThreatFactorsApiMethod_Factory;
import com.gallarix.core.server.apis.IDeviceConfigurationClientApiMethod;
import com.gallarix.core.sms.SMSObserverManager;
import com.gallarix.core.sms.SMSObserverManagerFactory;
import com.gallarix.core.sms.SmsParserFactory;
import com.gallarix.core.sms.SmsProcessorFactory;
import com.gallarix.core.threats.ThreatManager;
import com.gallarix.core.threats.ThreatManagerFactory;
import com.gallarix.core.threats.ThreatResultsListener;
import com.gallarix.core.threats.ThreatProcessorFactory;
import com.gallarix.core.threats.notifications.ThreatStatusNotifier;
import com.gallarix.core.threats.analysis.ThreatStatusNotifierFactory;
import com.gallarix.core.status.ConnectivityUpdateManager;
import com.gallarix.core.updates.ConnectivityUpdateManagerFactory;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.core.status.StatusNotifierFactory;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import com.gallarix.sdk.FileScannerFactory;
import com.gallarix.sdk.SBMClientImpl;
import com.gallarix.sdk.SBMClientMembersInjector;
import com.gallarix.sdk.ScanController;
import com.gallarix.sdk.ScanControllerFactory;
import com.gallarix.sdk.TaggedLogger;
import com.gallarix.sdk.TaggedLoggerFactory;
import com.gallarix.sdk.jobs.ScheduleJobFactory;
import com.gallarix.sdk.configuration.DeviceConfigurationJobHandler;
import com.gallarix.sdk.configuration.DeviceConfigurationFactory;
import com.gallarix.sdk.push.PushNotificationJob;
import com.gallarix.sdk.jobs.push.PushNotificationJobFactory;
import com.gallarix.sdk.push.PushTokenJob;
import com.gallarix.sdk.push.PushTokenJobFactory;
import com.gallarix.sdk.serialization.SdkGsonBuilder;
import com.gallarix.sdk.json.SdkGsonBuilderFactory;
import com.gallarix.sdk.retry_msg.impl.DeviceConfigurationRetrySendMsgHandler_Factory;
import com.gallarix.sdk.retry_msg.impl.PolicyRetrySendMsgHandler_Factory;
import com.gallarix.sdk.retry_msg.impl.SDKODDRetrySendMsgHandler_Factory;
import com.gallarix.sdk.apimethods.DeviceConfigurationApiMethodFactory;
import com.gallarix.sdk.apimethods.PolicyApiMethodFactory;
import com.gallarix.sdk.apimethods.ThreatFactorsApiMethod;
import com.gallarix.sdk.apimethods.ThreatFactorsApiMethodFactory;
import com.gallarix.sdk.apimethods.ServerApiInvoker;
import com.gallarix.sdk.server.apis.ServerApiInvokerFactory;
import com.gallarix.sdk.logging.AndroidLogger;
import com.gallarix.sdk.services.notification.NotificationHelperFactory;
import com.gallarix.sdk.http.ServerConnector;
import com.gallarix.sdk.http.ServerConnectorFactory;
import com.gallarix.sdk.settings.AuthorizationAttemptStore;
import com.gallarix.sdk.services.storage.AuthorizationAttemptStoreFactory;
import com.gallarix.sdk.settings.SdkConfigStore;
import com.gallarix.core.components.work_manager.manager.CoreWorkManagerWrapper;
import com.gallarix.sdk.work_manager.manager.CoreWorkManagerWrapper_Factory;
import com.mitigation.vpn.VpnMitigation;
import com.vpn.utils.VpnMitigationFactory;
import com.vpn.utils.VpnUtils;
import com.vpn.utils.VpnUtilsFactory;

import java.util.Collections;

/**
 * Every DoubleCheck provider caches its value in a field of this instance, so the singletons live
 * per component: building two components with the Builder yields two separate graphs, including
 * two DatabaseHolder objects and two work manager wrappers.
 */
public final class DaggerAppComponent implements AppComponent {
    private Provider<GeoLocationUtils> geoLocationUtilsProvider;
    private Provider<SdkConfigStore> sdkSettingsProvider;
    private Provider<RootDetectionHelper> rootDetectionHelperProvider;
    /**
     * Plain factory fields like this one are not wrapped in DoubleCheck here, so whether a
     * consumer shares an object depends only on the factory itself; they are passed on as
     * providers and never read directly by the inject methods.
     */
    private EventMsgDaoFactory eventMsgDaoFactory;
    private AlarmManagerFactory alarmManagerFactory;
    private Provider<ForegroundServiceUtils> foregroundServiceUtilsProvider;
    /**
     * Shared by most schedulers, job handlers and BaseService. It is handed to many factories as a
     * raw Provider, which compiles against their parameter types but is unchecked, so a type
     * mismatch would surface only as a ClassCastException at get().
     */
    private Provider<CoreWorkManagerWrapper> workManagerWrapperProvider;
    private Provider<EventMsgQueueJob> retryJobEventManagerProvider;
    private Provider<DeviceConfigurationManager> deviceConfigurationManagerProvider;
    private Provider<BasicThreatUtils> basicThreatUtilsProvider;
    private Provider<ScannedAppsUtils> scannedAppsUtilsProvider;
    private Provider<ThreatManager> threatManagerProvider;
    private DevicePropertyDaoFactory devicePropertyDaoFactory;
    private RetryMsgDaoFactory retryMsgDaoFactory;
    private Provider<DeviceMsgManager> deviceMsgManagerProvider;
    private Provider<DevicePropertiesScheduler> devicePropertiesSchedulerProvider;
    private Provider<RootDetectionScheduler> rootDetectionSchedulerProvider;
    private Provider<RetrySendMsgManager> retrySendMsgManagerProvider;
    private AppChangeDaoFactory appChangeDaoFactory;
    private Provider<AppListProcessorManager> appListProcessorManagerProvider;
    private Provider<AppListManager> appListManagerProvider;
    private AppSetupTimesIndicatorGenerator_Factory appSetupTimesGenerator;
    private Provider<LocalizationUtils> localizationUtilsProvider;
    private DeviceLocaleIndicatorGenerator_Factory deviceLocaleGenerator;
    private DevicePropertiesIndicatorGenerator_Factory devicePropertiesGenerator;
    private Provider<IndicatorListBuilder> indicatorsProvider;
    private ApiModule apiModule;
    private ApkUploadStatusDaoFactory apkUploadStatusDaoFactory;
    private Provider<ApkBackupManager> apkBackupManagerProvider;
    private DataClearManager_Factory dataClearManagerFactory;
    private TimeoutPreferencesFactory timeoutPreferencesFactory;
    private Provider<AuthorizationAttemptStore> authorizationAttemptStoreProvider;
    private Provider<InsecureHttpClient> directHttpClientProvider;
    private Provider<VpnJobDispatcher> vpnJobDispatcherProvider;
    private Provider<ConnectivityUpdateManager> connectivityUpdateManagerProvider;
    private Provider<ThreatStatusNotifier> threatStatusNotifierProvider;
    /**
     * Declared as a raw Provider, so injectSdk has to cast the result of get() to ScanController
     * before passing it on.
     */
    private Provider scanControllerProvider;
    private Provider<ThreatFactorsApiMethod> policyDetailsApiMethodProvider;
    private Provider<PolicyApiHandler> policyApiHandlerProvider;
    private AppThreatFactorsDaoFactory policyDataDaoFactory;
    private Provider<AppThreatFactorsCache> appThreatFactorsCacheProvider;
    private ScannedFilesDaoFactory scannedFilesDaoFactory;
    private Provider fileScannerProvider;
    private Provider<CrashDialogDetector> dialogDetectorProvider;
    private Provider<AndroidLogger> sdkLoggerProvider;
    private ScheduleJobJobHandler_Factory scheduleJobJobHandlerFactory;
    private Provider<TaggedLogger> taggedLoggerProvider;
    private Provider<PushTokenJob> pushTokenJobProvider;
    private Provider<LogUploadManager> logUploadManagerProvider;
    private LoggingHandlerFactory loggingHandlerFactory;
    private Provider<AppRegistry> appRegistryProvider;
    private ConfigurationChangeHandlerFactory configurationChangeHandlerFactory;
    private PolicyChangedHandlerFactory policyChangedHandlerFactory;
    private Provider<ODDUtils> oddUtilsProvider;
    private Provider<OddYaraDownloadScheduler> oddYaraDownloadSchedulerProvider;
    private Provider<LoadDexScheduler> loadDexSchedulerProvider;
    private Provider<MtpHttpClient> serverHttpClientProvider;
    /**
     * Holds a DelegateFactory until initialize reassigns it to the real DoubleCheck provider;
     * consumers wired before that point keep the delegate, consumers wired after get the real
     * provider, and both resolve to the same scheduler.
     */
    private Provider<PolicyDownloadScheduler> policyDownloadSchedulerProvider;
    private PolicyActionParamDaoFactory policyActionParamDaoFactory;
    private PolicyMitigationDaoFactory policyMitigationDaoFactory;
    private PolicyApplicationDaoFactory policyApplicationDaoFactory;
    private PolicyGroupDaoFactory policyGroupDaoFactory;
    private Provider<PolicyUtils> policyUtilsProvider;
    /**
     * Same two-stage pattern as policyDownloadSchedulerProvider: the delegate is captured by
     * ServerApiInvoker, and the field later holds the real ServerConnector provider that every
     * later consumer and injectSdk read.
     */
    private Provider<ServerConnector> serverConnectorProvider;
    private Provider<ServerApiInvoker> serverApiInvokerProvider;
    private Provider<SdkGsonBuilder> sdkGsonBuilderProvider;
    private PolicyApiMethodFactory policyApiMethodFactory;
    /**
     * Starts as a DelegateFactory captured by the policy retry handler factory and is replaced by
     * the real LocalServerImpl provider; the job handlers and injectSdk see only the replaced
     * value.
     */
    private Provider<LocalServerImpl> localServerProvider;
    private PolicyRetrySendMsgHandler_Factory policyRetrySendMsgHandlerFactory;
    private Provider<PolicyRetrySendMsgHandler> policyRetrySendMsgHandlerProvider;
    private Provider<ServerAttributesScheduler> serverAttributesSchedulerProvider;
    private Provider<VpnMitigation> vpnMitigationProvider;
    private Provider<MitmScheduler> mitmSchedulerProvider;
    private Provider<DeviceDetectedAttributesUtils> deviceDetectedAttributesUtilsProvider;
    private Provider<StatusNotifier> statusNotifierProvider;
    private Provider<SMSObserverManager> smsObserverManagerProvider;
    private Provider<UploadSamplesScheduler> uploadSamplesSchedulerProvider;
    private Provider<VpnUtils> vpnUtilsProvider;
    private ArpPoisonCheckerFactory arpPoisonCheckerFactory;
    /**
     * Kept because createCommonUtils, createUtils and createArpPoisonChecker read the Context and
     * system services straight from this module at call time rather than through a provider.
     */
    private com.gallarix.core.injection.CoreModule coreModule;
    /**
     * DoubleCheck over utilsFactory. Only consumers given this field share its cached Utils;
     * consumers given utilsFactory and the createUtils method bypass that cache.
     */
    private Provider<Utils> utilsProvider;
    private Provider<DetectionState> detectionStateProvider;
    private DevicePolicyManagerFactory devicePolicyManagerFactory;
    private ResourcesFactory resourcesFactory;
    private PackageResourcesModule packageResourcesModule;
    private Provider<PropertiesUtils> propertiesUtilsProvider;
    private PropertiesSourceFactory propertiesSourceFactory;
    private PropertiesRetrySendMsgHandler_Factory propertiesRetrySendMsgHandlerFactory;
    private RootDetectionFactory rootDetectionFactory;
    private RootDetectionRetryHandler_Factory rootDetectionRetryHandlerFactory;
    private SDKODDRetrySendMsgHandler_Factory oddRetrySendMsgHandlerFactory;
    private Provider<OddRetrySendMsgHandler> oddRetrySendMsgHandlerProvider;
    private Provider<GetServerDetectedAttributesApiMethod> getServerDetectedAttributesApiMethodProvider;
    private ServerDetectedAttributesRetrySendMsgHandler_Factory serverDetectedAttributesRetrySendMsgHandlerFactory;
    private Provider<GetURLThreatFactorsApiMethod> getUrlThreatFactorsApiMethodProvider;
    private DeviceDetectedAttributeDaoFactory deviceDetectedAttributeDaoFactory;
    private UrlThreatFactorsDaoFactory urlThreatFactorsDaoFactory;
    private SmsMessagesDaoFactory smsMessagesDaoFactory;
    private SMSPhishingRetrySendMsgHandlerFactory smsPhishingRetrySendMsgHandlerFactory;
    private Provider<DeviceDetectedAttributesRetrySendMsgHandler> deviceDetectedAttributesRetrySendMsgHandlerProvider;
    private Provider<NetworkSecurity> networkSecurityProvider;
    private NetworkSecurityRetrySendMsgHandler_Factory networkSecurityRetrySendMsgHandlerFactory;
    private RetrySendMsgHandlerFactory_Factory retrySendMsgHandlerFactory;
    private Provider<RetryMsgQueueJobHandler> retryMsgQueueJobHandlerProvider;
    private EventMsgHandlerFactory_Factory eventMsgHandlerFactory;
    private Provider<EventMsgQueueJobHandler> eventMsgQueueJobHandlerProvider;
    private TfChangeHandlerFactory tfChangeHandlerFactory;
    private AttributeDetectedHandlerFactory attributeDetectedHandlerFactory;
    private PropertiesUploadHandlerFactory propertiesUploadHandlerFactory;
    private Provider<MessageHandlerFactory> messageHandlerFactoryProvider;
    private Provider<PushNotificationJob> pushNotificationJobProvider;
    private Provider<DexUnpacker> dexUnpackerProvider;
    private MitmUtilsFactory mitmUtilsFactory;
    private Provider<PropertyHandler> mitmStateProvider;
    private Provider<ConnectivityJobHandler> connectivityJobHandlerProvider;
    private Provider<ConnectivityChangeJobHandler> connectivityChangeJobHandlerProvider;
    private Provider<DevicePropertiesJobHandler> devicePropertiesJobHandlerProvider;
    private Provider<RootDetectionJobHandler> rootDetectionJobHandlerProvider;
    private Provider<ClearDataJobHandler> clearDataJobHandlerProvider;
    private GeneralRetrySendMsgHandler_Factory generalRetrySendMsgHandlerFactory;
    private Provider<AppListClientApiMethod> appListClientApiMethodProvider;
    private AppListRetrySendMsgHandler_Factory appListRetrySendMsgHandlerFactory;
    private Provider<AppListRetrySendMsgHandler> appListRetrySendMsgHandlerProvider;
    private NotificationHelperFactory notificationHelperFactory;
    private Provider<INotificationHelperUtil> notificationHelperUtilProvider;
    private ThreatProcessorFactory threatProcessorFactory;
    private Provider<ThreatResultsListener> threatProcessorProvider;
    private Provider<ThreatListRetrySendMsgHandler> threatListRetrySendMsgHandlerProvider;
    private DeviceConfigurationApiMethodFactory deviceConfigurationApiMethodFactory;
    private Provider<IDeviceConfigurationClientApiMethod> deviceConfigurationClientApiMethodProvider;
    private DeviceConfigurationRetrySendMsgHandler_Factory deviceConfigurationRetrySendMsgHandlerFactory;
    private Provider<DeviceConfigurationRetrySendMsgHandler> deviceConfigurationRetrySendMsgHandlerProvider;
    private ContextFactory contextFactory;
    private Provider<FastAnalysisJobHandler> fastAnalysisJobHandlerProvider;
    private Provider<BulkModeListener> appStateTrackerProvider;
    private Provider<BulkModeTracker> bulkModeTrackerProvider;
    private Provider<AppListProcessorJobHandler> appListProcessorJobHandlerProvider;
    private Provider<PolicyDownloadJobHandler> policyDownloadJobHandlerProvider;
    private Provider<OddDownloadJobHandler> oddDownloadJobHandlerProvider;
    private Provider<DeviceConfigurationJobHandler> deviceConfigurationJobHandlerProvider;
    private SmsScanJobHandlerFactory smsScanJobHandlerFactory;
    private ContentResolverFactory contentResolverFactory;
    private SmsProcessorFactory smsProcessorFactory;
    private Provider<SmsJobHandler> smsProcessorJobHandlerProvider;
    private Provider<SmsObserverJobHandler> smsObserverJobHandlerProvider;
    private Provider<LogCatCollector> logCatCollectorProvider;
    private Provider<UriObserverManager> uriObserverManagerProvider;
    private Provider<LogsUploaderJob> logsUploaderJobHandlerProvider;
    private Provider<LoadDexJobHandler> loadDexJobHandlerProvider;
    private Provider<StatusUpdatesJobHandler> statusUpdatesJobHandlerProvider;
    private Provider<ServerAttributesJobHandler> serverAttributesJobHandlerProvider;
    private Provider<DeviceMsgQueueJobHandler> deviceMsgQueueJobHandlerProvider;
    private Provider<ApkBackupJobHandler> apkBackupJobHandlerProvider;
    /**
     * The unwrapped ScheduleJobFactory; jobHandlerFactoryProvider below wraps it so that every
     * worker and service receives one shared JobHandlerFactory.
     */
    private ScheduleJobFactory jobHandlerFactoryFactory;
    private Provider<JobHandlerFactory> jobHandlerFactoryProvider;
    private Provider<NoOpPackageHandler> packageHandlerProvider;
    private Provider<NetworkChangeBulkDetector> networkChangeBulkDetectorProvider;
    private LacoonPreferencesFactory lacoonPreferencesFactory;
    private Provider<JsonConverter> jsonConverterProvider;
    private Provider<NativeApi> nativeApiProvider;
    private Provider<DeviceSettings> deviceSettingsProvider;
    private Provider<VPNSettingsProvider> vpnSettingsProvider;
    private Provider<OkHttpClient> baseClientProvider;
    private HttpClientConfigFactory httpClientConfigFactory;
    /**
     * First a DelegateFactory so that utilsFactory and the Wookie client can be wired before
     * NetworkUtils exists, then reassigned to the real DoubleCheck provider once NetworkUtils' own
     * inputs are ready.
     */
    private Provider<NetworkUtils> networkUtilsProvider;
    private ConnectivityManagerFactory connectivityManagerFactory;
    private WifiManagerFactory wifiManagerFactory;
    private TelephonyManagerFactory telephonyManagerFactory;
    private PackageManagerFactory packageManagerFactory;
    private CommonUtils_Factory commonUtilsFactory;
    private Utils_Factory utilsFactory;
    private Provider<WookieHttpClient> networkHttpClientProvider;
    private Provider<TrustAllHttpClient> httpRequesterProvider;
    private Provider<ITrackerUtils> trackerUtilsProvider;
    private Provider<FeatureFlags> featureFlagsProvider;
    /**
     * The one DatabaseHolder of this component; every DAO factory and the database-backed utils
     * below read from it, so they all work on the same database object.
     */
    private Provider<DatabaseHolder> databaseProvider;
    private ArpRecordDaoFactory arpRecordDaoFactory;
    private Provider<ArpUtils> arpUtilsProvider;
    private ThreatDaoFactory threatDaoFactory;
    private LocationManagerFactory locationManagerFactory;

    /**
     * initialize must run first: initializeBindings reads fields it sets, such as
     * workManagerWrapperProvider, dataClearManagerFactory and the replaced localServerProvider,
     * and with the order swapped those factories would capture null references.
     */
    private DaggerAppComponent(Builder builder) {
        initialize(builder);
        initializeBindings(builder);
    }

    /**
     * The Builder constructor is private, so this is the only way to obtain one.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds a new CommonUtils on every call, with the Context taken directly from coreModule; its
     * only caller is createUtils, so each new Utils carries its own CommonUtils.
     */
    private CommonUtils createCommonUtils() {
        return new CommonUtils(ContextFactory.proxyProvideContext(coreModule));
    }

    /**
     * Each call builds a new Utils; the result is not cached in this class, unlike
     * utilsProvider. Inputs derived from the modules come straight from coreModule.
     * Only deviceSettings, vpnSettings and networkUtils come from cached providers, so only those
     * three are shared with the rest of the graph. networkUtilsProvider.get() is only safe once
     * initialize() has reassigned that field, which holds for every caller in this class.
     */
    private Utils createUtils() {
        // The argument order matches the nine inputs given to utilsFactory in initialize, so this
        // hand-built Utils is assembled from the same sources as the ones that factory supplies.
        return new Utils(ContextFactory.proxyProvideContext(coreModule),
                ConnectivityManagerFactory.provideDirect(coreModule), WifiManagerFactory.provideDirect(coreModule),
                deviceSettingsProvider.get(), TelephonyManagerFactory.provideDirect(coreModule), vpnSettingsProvider.get(),
                PackageManagerFactory.proxyProvidePackageManager(coreModule), createCommonUtils(), networkUtilsProvider.get());
    }

    /**
     * Builds a new ArpPoisonChecker per call from the same six inputs arpPoisonCheckerFactory
     * receives; each call therefore also creates a new Utils and CommonUtils, while ArpUtils,
     * DeviceSettings, NetworkUtils and the JSON converter are the shared singletons.
     */
    private ArpPoisonChecker createArpPoisonChecker() {
        return new ArpPoisonChecker(WifiManagerFactory.provideDirect(coreModule), createUtils(), arpUtilsProvider.get(),
                deviceSettingsProvider.get(), networkUtilsProvider.get(), jsonConverterProvider.get());
    }

    /**
     * Used only by injectSdk. Each call returns a new DataClearManager with a new
     * ArpPoisonChecker, while the work manager wrapper, app list manager, VPN utils and APK backup
     * manager are the component's shared instances.
     */
    private DataClearManager createDataClearManager() {
        return new DataClearManager(workManagerWrapperProvider.get(), appListManagerProvider.get(),
                vpnUtilsProvider.get(), createArpPoisonChecker(), apkBackupManagerProvider.get());
    }

    /**
     * The injector map is empty, so no BroadcastReceiver class has an injector factory registered;
     * dispatching through it finds no match for any receiver.
     */
    private DispatchingAndroidInjector<BroadcastReceiver> createBroadcastReceiverInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.emptyMap());
    }

    /**
     * Same as the receiver injector: with an empty map no Service class can be matched, and each
     * call returns a new injector object.
     */
    private DispatchingAndroidInjector<Service> createServiceInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.emptyMap());
    }

    /**
     * Only creates factories and links them; no get() is called here, which is what lets the four
     * DelegateFactory placeholders stay unset for a while without failing.
     */
    private void initialize(Builder builder) {
        apiModule = builder.apiModule;
        coreModule = builder.coreModule;
        // The Context source handed to most factories below; it reads from the same coreModule
        // that the create methods use.
        contextFactory = ContextFactory.create(builder.coreModule);
        lacoonPreferencesFactory = LacoonPreferencesFactory.create(builder.injectionModule, contextFactory);
        // JsonConverter and NativeApi take no inputs, so they can be created before everything
        // that depends on them.
        jsonConverterProvider = DoubleCheck.provider(JsonConverterFactory.create());
        nativeApiProvider = DoubleCheck.provider(NativeApiFactory.create());
        // DeviceSettings needs the "com.lacoon" preferences, the JSON converter and NativeApi, so those three
        // are created first. DeviceSettings is in turn an input to most providers below.
        deviceSettingsProvider = DoubleCheck.provider(DeviceSettingsFactory.create(builder.injectionModule, contextFactory,
                lacoonPreferencesFactory, jsonConverterProvider, nativeApiProvider));
        // Depends on DeviceSettings and NativeApi, so it must come after both.
        vpnSettingsProvider = DoubleCheck.provider(VPNSettingsProvider_Factory.create(deviceSettingsProvider,
                nativeApiProvider));
        // One shared OkHttpClient; httpClientConfigFactory builds on it and is passed to the
        // Wookie, TrustAll, Mtp and Insecure clients and to NetworkUtils, so all of them start
        // from the same base client.
        baseClientProvider = DoubleCheck.provider(OkHttpClientFactory.create(builder.injectionModule));
        httpClientConfigFactory = HttpClientConfigFactory.create(builder.injectionModule, baseClientProvider);
        // NetworkUtils and Utils depend on each other, so NetworkUtils starts as a delegate
        this.networkUtilsProvider = new DelegateFactory<>();
        // These system-service factories read from coreModule and are not wrapped in DoubleCheck;
        // createUtils and createArpPoisonChecker bypass them with the static provide methods.
        connectivityManagerFactory = ConnectivityManagerFactory.create(builder.coreModule);
        wifiManagerFactory = WifiManagerFactory.create(builder.coreModule);
        telephonyManagerFactory = TelephonyManagerFactory.create(builder.coreModule);
        packageManagerFactory = PackageManagerFactory.create(builder.coreModule);
        commonUtilsFactory = CommonUtils_Factory.create(contextFactory);
        // utilsFactory receives the NetworkUtils delegate, so any Utils it produces can only
        // obtain NetworkUtils after the delegate is set later in this method.
        utilsFactory = Utils_Factory.create(contextFactory, connectivityManagerFactory, wifiManagerFactory,
                deviceSettingsProvider, telephonyManagerFactory, vpnSettingsProvider, packageManagerFactory, commonUtilsFactory,
                this.networkUtilsProvider);
        // The Wookie client also captures the NetworkUtils delegate; calling get() on it before
        // the delegate is set would make DelegateFactory throw IllegalStateException.
        networkHttpClientProvider = DoubleCheck.provider(WookieHttpClientFactory.create(builder.injectionModule,
                httpClientConfigFactory, this.networkUtilsProvider, utilsFactory));
        // Unlike the Wookie client, the TrustAll client takes no NetworkUtils input, only the
        // shared HTTP config and utilsFactory.
        httpRequesterProvider = DoubleCheck.provider(TrustAllHttpClientFactory.create(builder.injectionModule,
                httpClientConfigFactory, utilsFactory));
        trackerUtilsProvider = DoubleCheck.provider(TrackerUtils_Factory.create());
        featureFlagsProvider = DoubleCheck.provider(FeatureFlagsFactory.create());
        // The database needs TrackerUtils and FeatureFlags, so those two input-free singletons are
        // created right before it.
        databaseProvider = DoubleCheck.provider(DatabaseHolderFactory.create(contextFactory, trackerUtilsProvider,
                featureFlagsProvider));
        // DAO factories are thin wrappers over databaseProvider and are not cached here; ArpUtils
        // is cached and is shared by NetworkUtils and both ArpPoisonChecker paths.
        arpRecordDaoFactory = ArpRecordDaoFactory.create(builder.injectionModule, databaseProvider);
        arpUtilsProvider = DoubleCheck.provider(ArpUtils_Factory.create(arpRecordDaoFactory));
        threatDaoFactory = ThreatDaoFactory.create(builder.injectionModule, databaseProvider);
        locationManagerFactory = LocationManagerFactory.create(builder.coreModule);
        // GeoLocationUtils is built before NetworkUtils because it is one of NetworkUtils' inputs.
        geoLocationUtilsProvider = DoubleCheck.provider(GeoLocationUtils_Factory.create(contextFactory,
                locationManagerFactory, deviceSettingsProvider));
        // The delegate must be taken from the field before the field is overwritten; once
        // reassigned, the field no longer refers to the placeholder that utilsFactory and the
        // Wookie client hold.
        DelegateFactory networkUtilsDelegate = (DelegateFactory) this.networkUtilsProvider;
        // The real NetworkUtils consumes the Wookie and TrustAll clients, which themselves depend
        // on NetworkUtils through the delegate; this is the cycle the placeholder breaks.
        this.networkUtilsProvider = DoubleCheck.provider(NetworkUtils_Factory.create(networkHttpClientProvider,
                httpRequesterProvider, wifiManagerFactory, commonUtilsFactory, arpUtilsProvider, connectivityManagerFactory, threatDaoFactory,
                geoLocationUtilsProvider, deviceSettingsProvider, featureFlagsProvider, trackerUtilsProvider,
                httpClientConfigFactory));
        // After this line, get() on the delegate forwards to the DoubleCheck provider, so
        // consumers holding either reference receive the same NetworkUtils instance.
        networkUtilsDelegate.setDelegatedProvider(this.networkUtilsProvider);
        // SdkConfigStore draws on the same preferences, JSON converter and NativeApi as
        // DeviceSettings but is built through sdkInjectionModule.
        sdkSettingsProvider = DoubleCheck.provider(SdkConfigStoreFactory.create(builder.sdkInjectionModule,
                contextFactory, lacoonPreferencesFactory, jsonConverterProvider, nativeApiProvider));
        rootDetectionHelperProvider = DoubleCheck.provider(RootDetectionHelperFactory.create(
                deviceSettingsProvider, featureFlagsProvider));
        eventMsgDaoFactory = EventMsgDaoFactory.create(builder.injectionModule, databaseProvider);
        alarmManagerFactory = AlarmManagerFactory.create(builder.coreModule);
        // ForegroundServiceUtils is created first because the work manager wrapper needs it; it is
        // also shared with MitmScheduler and injectSdk.
        foregroundServiceUtilsProvider = DoubleCheck.provider(ForegroundServiceUtils_Factory.create());
        workManagerWrapperProvider = DoubleCheck.provider(CoreWorkManagerWrapper_Factory.create(contextFactory,
                deviceSettingsProvider, alarmManagerFactory, foregroundServiceUtilsProvider));
        // EventMsgQueueJob is stored as retryJobEventManagerProvider and later reused by
        // LocalServerImpl, several job handlers and the SDK client.
        retryJobEventManagerProvider = DoubleCheck.provider(EventMsgQueueJob_Factory.create(contextFactory, eventMsgDaoFactory,
                (Provider) workManagerWrapperProvider));
        // DeviceConfigurationManager is built with utilsFactory, so it does not share the Utils
        // cached by utilsProvider.
        deviceConfigurationManagerProvider = DoubleCheck.provider(DeviceConfigurationManager_Factory.create(
                (Provider) workManagerWrapperProvider, deviceSettingsProvider, utilsFactory));
        basicThreatUtilsProvider = DoubleCheck.provider(BasicThreatUtils_Factory.create(databaseProvider));
        scannedAppsUtilsProvider = DoubleCheck.provider(ScannedAppsUtils_Factory.create(databaseProvider));
        // ThreatManager needs both database utilities, so BasicThreatUtils and ScannedAppsUtils
        // come first; PolicyUtils later depends on this ThreatManager.
        threatManagerProvider = DoubleCheck.provider(ThreatManagerFactory.create(deviceSettingsProvider, utilsFactory,
                basicThreatUtilsProvider, contextFactory, packageManagerFactory, scannedAppsUtilsProvider));
        devicePropertyDaoFactory = DevicePropertyDaoFactory.create(builder.injectionModule, databaseProvider);
        retryMsgDaoFactory = RetryMsgDaoFactory.create(builder.injectionModule, databaseProvider);
        // DeviceMsgManager and RetrySendMsgManager are built from the same three inputs (context,
        // retry message DAO, work manager wrapper) but are separate singletons.
        deviceMsgManagerProvider = DoubleCheck.provider(DeviceMsgManagerFactory.create(contextFactory, retryMsgDaoFactory,
                (Provider) workManagerWrapperProvider));
        // DevicePropertiesScheduler takes the DeviceMsgManager singleton, so that one has to exist
        // first.
        devicePropertiesSchedulerProvider = DoubleCheck.provider(DevicePropertiesSchedulerFactory.create(contextFactory,
                deviceSettingsProvider, utilsFactory, devicePropertyDaoFactory, (Provider) workManagerWrapperProvider,
                deviceMsgManagerProvider));
        rootDetectionSchedulerProvider = DoubleCheck.provider(RootDetectionSchedulerFactory.create(
                deviceSettingsProvider, (Provider) workManagerWrapperProvider));
        retrySendMsgManagerProvider = DoubleCheck.provider(RetrySendMsgManagerFactory.create(contextFactory,
                retryMsgDaoFactory, (Provider) workManagerWrapperProvider));
        appChangeDaoFactory = AppChangeDaoFactory.create(builder.injectionModule, databaseProvider);
        // AppListProcessorManager is created before AppListManager, which consumes it.
        appListProcessorManagerProvider = DoubleCheck.provider(AppListProcessorManagerFactory.create(
                (Provider) workManagerWrapperProvider));
        appListManagerProvider = DoubleCheck.provider(AppListManagerFactory.newInstance(deviceSettingsProvider,
                packageManagerFactory, utilsFactory, contextFactory, appChangeDaoFactory, appListProcessorManagerProvider));
        // The indicator generators wrap the app list manager, localization utils and device
        // settings; IndicatorListBuilder receives six generators, the installation path and source
        // ones built inline with no inputs.
        appSetupTimesGenerator = AppSetupTimesIndicatorGenerator_Factory.create(appListManagerProvider);
        localizationUtilsProvider = DoubleCheck.provider(LocalizationUtils_Factory.create(contextFactory));
        deviceLocaleGenerator = DeviceLocaleIndicatorGenerator_Factory.create(localizationUtilsProvider);
        devicePropertiesGenerator = DevicePropertiesIndicatorGenerator_Factory.create(deviceSettingsProvider);
        indicatorsProvider = DoubleCheck.provider(IndicatorListBuilderFactory.create(commonUtilsFactory,
                appSetupTimesGenerator, InstallationPathIndicatorGenerator_Factory.create(),
                InstallationSourceIndicatorGenerator_Factory.create(), deviceLocaleGenerator,
                devicePropertiesGenerator));
        // ODDUtils needs the indicator list, so all generator wiring precedes it; it feeds both
        // the ODD/YARA scheduler and the policy API handler.
        oddUtilsProvider = DoubleCheck.provider(ODDUtils_Factory.create(contextFactory, deviceSettingsProvider,
                trackerUtilsProvider, indicatorsProvider));
        oddYaraDownloadSchedulerProvider = DoubleCheck.provider(OddYaraDownloadSchedulerFactory.create(
                (Provider) workManagerWrapperProvider, retrySendMsgManagerProvider, deviceSettingsProvider,
                utilsFactory, oddUtilsProvider));
        loadDexSchedulerProvider = DoubleCheck.provider(LoadDexSchedulerFactory.create(
                (Provider) workManagerWrapperProvider));
        // This reads this.networkUtilsProvider after its reassignment, so the Mtp client holds the
        // real NetworkUtils provider rather than the delegate.
        serverHttpClientProvider = DoubleCheck.provider(MtpHttpClientFactory.create(builder.injectionModule,
                httpClientConfigFactory, this.networkUtilsProvider, utilsFactory));
        // The policy retry handler needs the download scheduler while the scheduler needs that
        // handler, so the scheduler is published as a placeholder first.
        this.policyDownloadSchedulerProvider = new DelegateFactory<>();
        policyActionParamDaoFactory = PolicyActionParamDaoFactory.create(builder.injectionModule, databaseProvider);
        policyMitigationDaoFactory = PolicyMitigationDaoFactory.create(builder.injectionModule, databaseProvider);
        policyApplicationDaoFactory = PolicyApplicationDaoFactory.create(builder.injectionModule, databaseProvider);
        policyGroupDaoFactory = PolicyGroupDaoFactory.create(builder.injectionModule, databaseProvider);
        // PolicyUtils draws on four policy DAOs plus the JSON converter, ThreatManager and
        // BasicThreatUtils; most retry handlers and the file scanner later take it as a raw
        // Provider.
        policyUtilsProvider = DoubleCheck.provider(PolicyUtils_Factory.create(policyActionParamDaoFactory, policyMitigationDaoFactory, policyApplicationDaoFactory,
                policyGroupDaoFactory, jsonConverterProvider, threatManagerProvider, basicThreatUtilsProvider));
        // ServerConnector closes a longer cycle: it needs LocalServerImpl, which needs the policy
        // download scheduler, which needs the policy retry handler, which needs the policy API
        // method, which needs ServerApiInvoker, which needs ServerConnector.
        this.serverConnectorProvider = new DelegateFactory<>();
        // ServerApiInvoker captures the connector delegate, so any API method built from it
        // reaches the connector only after the delegate is set further down.
        serverApiInvokerProvider = DoubleCheck.provider(ServerApiInvokerFactory.create(utilsFactory,
                sdkSettingsProvider, (Provider) this.serverConnectorProvider, trackerUtilsProvider, contextFactory));
        sdkGsonBuilderProvider = DoubleCheck.provider(SdkGsonBuilderFactory.create());
        // The policy API method is an unwrapped factory over ServerApiInvoker and the Gson
        // builder; it is consumed only by the policy retry handler factory.
        policyApiMethodFactory = PolicyApiMethodFactory.create((Provider) serverApiInvokerProvider,
                sdkGsonBuilderProvider);
        // The policy retry handler needs LocalServerImpl, and LocalServerImpl needs the policy
        // download scheduler, which needs that handler; this placeholder breaks that loop.
        this.localServerProvider = new DelegateFactory<>();
        // This factory holds both the scheduler delegate and the local server delegate, so it is
        // safe to call only after both are set at the end of initialize.
        policyRetrySendMsgHandlerFactory = PolicyRetrySendMsgHandler_Factory.create(this.policyDownloadSchedulerProvider,
                devicePropertiesSchedulerProvider, (Provider) policyUtilsProvider, sdkSettingsProvider,
                appListProcessorManagerProvider, rootDetectionSchedulerProvider, policyApiMethodFactory,
                (Provider) this.localServerProvider);
        policyRetrySendMsgHandlerProvider = DoubleCheck.provider(policyRetrySendMsgHandlerFactory);
        // As with NetworkUtils, the delegate is read out of the field before the field is replaced
        // by the real provider.
        DelegateFactory policyDownloadSchedulerDelegate = (DelegateFactory) this.policyDownloadSchedulerProvider;
        // The real scheduler receives the cached policy retry handler, closing the loop; the
        // delegate is pointed at it on the next step.
        this.policyDownloadSchedulerProvider = DoubleCheck.provider(PolicyDownloadSchedulerFactory.newFactory(
                (Provider) workManagerWrapperProvider, retrySendMsgManagerProvider, deviceSettingsProvider,
                utilsFactory, policyRetrySendMsgHandlerProvider));
        policyDownloadSchedulerDelegate.setDelegatedProvider(this.policyDownloadSchedulerProvider);
        serverAttributesSchedulerProvider = DoubleCheck.provider(ServerAttributesSchedulerFactory.create(
                retrySendMsgManagerProvider, utilsFactory, (Provider) workManagerWrapperProvider,
                deviceSettingsProvider));
        vpnMitigationProvider = DoubleCheck.provider(VpnMitigationFactory.create());
        // MitmScheduler takes SdkConfigStore as a raw Provider and the real NetworkUtils provider,
        // since the delegate swap already happened.
        mitmSchedulerProvider = DoubleCheck.provider(MitmSchedulerFactory.create((Provider) sdkSettingsProvider,
                devicePropertiesSchedulerProvider, this.networkUtilsProvider, (Provider) workManagerWrapperProvider,
                vpnMitigationProvider, utilsFactory, foregroundServiceUtilsProvider));
        deviceDetectedAttributesUtilsProvider = DoubleCheck.provider(DeviceDetectedAttributesUtils_Factory.create(
                databaseProvider));
        statusNotifierProvider = DoubleCheck.provider(StatusNotifierFactory.create());
        // SMSObserverManager draws on nine inputs, among them the retry manager, device properties
        // scheduler and status notifier, so it has to follow all of them.
        smsObserverManagerProvider = DoubleCheck.provider(SMSObserverManagerFactory.create(contextFactory,
                deviceSettingsProvider, deviceDetectedAttributesUtilsProvider, retryMsgDaoFactory,
                retrySendMsgManagerProvider, jsonConverterProvider, devicePropertiesSchedulerProvider,
                statusNotifierProvider, (Provider) workManagerWrapperProvider));
        uploadSamplesSchedulerProvider = DoubleCheck.provider(UploadSamplesSchedulerFactory.create((Provider) workManagerWrapperProvider));
        vpnUtilsProvider = DoubleCheck.provider(VpnUtilsFactory.create());
        // Unwrapped and built from the same inputs as createArpPoisonChecker; it feeds the
        // DataClearManager factory and the connectivity job handler.
        arpPoisonCheckerFactory = ArpPoisonCheckerFactory.create(wifiManagerFactory, utilsFactory, arpUtilsProvider,
                deviceSettingsProvider, this.networkUtilsProvider, jsonConverterProvider);
        apkUploadStatusDaoFactory = ApkUploadStatusDaoFactory.create(builder.injectionModule, databaseProvider);
        // ApkBackupManager depends on AppListManager and FeatureFlags; it is shared by
        // DataClearManager, the receiver injection and two job handlers.
        apkBackupManagerProvider = DoubleCheck.provider(ApkBackupManagerFactory.newInstance(deviceSettingsProvider,
                featureFlagsProvider, appListManagerProvider, apkUploadStatusDaoFactory, (Provider) workManagerWrapperProvider));
        // Also unwrapped, so LocalServerImpl and the clear-data job handler get whatever this
        // factory returns, while injectSdk uses createDataClearManager instead.
        dataClearManagerFactory = DataClearManager_Factory.create((Provider) workManagerWrapperProvider,
                appListManagerProvider, vpnUtilsProvider, arpPoisonCheckerFactory, apkBackupManagerProvider);
        // The local server delegate is taken out before the field is reassigned, following the
        // same pattern as the other cycles.
        DelegateFactory localServerDelegate = (DelegateFactory) this.localServerProvider;
        // LocalServerImpl reads sixteen inputs, including the real policy download scheduler
        // provider and DataClearManager factory, so it is wired after all of them.
        this.localServerProvider = DoubleCheck.provider(LocalServerImpl_Factory.create(contextFactory,
                deviceSettingsProvider, appListManagerProvider, devicePropertiesSchedulerProvider,
                retrySendMsgManagerProvider, retryJobEventManagerProvider, utilsFactory,
                this.policyDownloadSchedulerProvider, serverAttributesSchedulerProvider,
                oddYaraDownloadSchedulerProvider, mitmSchedulerProvider, rootDetectionSchedulerProvider,
                smsObserverManagerProvider, deviceMsgManagerProvider, uploadSamplesSchedulerProvider, dataClearManagerFactory));
        // From here on, the policy retry handler's local server reference resolves to the same
        // LocalServerImpl singleton as the field.
        localServerDelegate.setDelegatedProvider(this.localServerProvider);
        timeoutPreferencesFactory = TimeoutPreferencesFactory.create(builder.injectionModule, contextFactory);
        // AuthorizationAttemptStore combines the timeout preferences with NativeApi and is later
        // given to ServerConnector, the retry and event queue handlers, and injectSdk.
        authorizationAttemptStoreProvider = DoubleCheck.provider(AuthorizationAttemptStoreFactory.create(
                timeoutPreferencesFactory, nativeApiProvider));
        directHttpClientProvider = DoubleCheck.provider(InsecureHttpClientFactory.create(builder.injectionModule,
                httpClientConfigFactory, utilsFactory));
        // The VPN job dispatcher must exist before ConnectivityUpdateManager, which takes it as an
        // input.
        vpnJobDispatcherProvider = DoubleCheck.provider(VpnJobDispatcherFactory.create(vpnSettingsProvider,
                utilsFactory, commonUtilsFactory, (Provider) workManagerWrapperProvider));
        connectivityUpdateManagerProvider = DoubleCheck.provider(ConnectivityUpdateManagerFactory.create(utilsFactory,
                wifiManagerFactory, deviceSettingsProvider, commonUtilsFactory, vpnJobDispatcherProvider));
        // ServerConnector is the last placeholder to be closed; its delegate is captured before
        // reassignment.
        DelegateFactory serverConnectorDelegate = (DelegateFactory) this.serverConnectorProvider;
        // The connector receives authorizationAttemptStoreProvider twice, once as a raw Provider
        // and once typed; both are the same cached provider, so they yield one store.
        this.serverConnectorProvider = DoubleCheck.provider(ServerConnectorFactory.create(contextFactory,
                serverHttpClientProvider, retryMsgDaoFactory, utilsFactory, retrySendMsgManagerProvider,
                (Provider) this.localServerProvider, (Provider) authorizationAttemptStoreProvider,
                deviceSettingsProvider, directHttpClientProvider, connectivityUpdateManagerProvider,
                authorizationAttemptStoreProvider));
        // All four DelegateFactory placeholders are set by this point, so initializeBindings and
        // the inject methods may freely reach any of them.
        serverConnectorDelegate.setDelegatedProvider(this.serverConnectorProvider);
        threatStatusNotifierProvider = DoubleCheck.provider(ThreatStatusNotifierFactory.create());
        // ScanController depends only on singletons built above and is stored in a raw Provider
        // field.
        scanControllerProvider = DoubleCheck.provider(ScanControllerFactory.newInstance(sdkSettingsProvider,
                mitmSchedulerProvider, rootDetectionSchedulerProvider, devicePropertiesSchedulerProvider,
                appListProcessorManagerProvider, statusNotifierProvider));
        policyDetailsApiMethodProvider = DoubleCheck.provider(ThreatFactorsApiMethodFactory.create(
                (Provider) serverApiInvokerProvider, trackerUtilsProvider, sdkGsonBuilderProvider));
        // The policy API handler takes the threat-factors API method as a raw Provider; the file
        // scanner and several retry handlers consume this handler.
        policyApiHandlerProvider = DoubleCheck.provider(PolicyApiHandlerFactory.create(jsonConverterProvider,
                deviceSettingsProvider, (Provider) policyDetailsApiMethodProvider, oddUtilsProvider,
                trackerUtilsProvider));
        policyDataDaoFactory = AppThreatFactorsDaoFactory.create(builder.injectionModule, databaseProvider);
        appThreatFactorsCacheProvider = DoubleCheck.provider(AppThreatFactorsCacheFactory.newFactory(policyDataDaoFactory));
        scannedFilesDaoFactory = ScannedFilesDaoFactory.create(builder.injectionModule, databaseProvider);
        // The file scanner combines SDK settings, policy utils, the API handler, ODD utils, the
        // app list, the threat factors cache and the scanned files DAO.
        fileScannerProvider = DoubleCheck.provider(FileScannerFactory.create(sdkSettingsProvider, utilsFactory,
                (Provider) policyUtilsProvider, policyApiHandlerProvider, oddUtilsProvider, appListManagerProvider,
                appThreatFactorsCacheProvider, scannedFilesDaoFactory));
        // CrashDialogDetector is built here and handed out only through injectSdk as the device
        // event handler.
        dialogDetectorProvider = DoubleCheck.provider(CrashDialogDetectorFactory.newInstance(contextFactory,
                deviceSettingsProvider, appListManagerProvider));
        // Wrapped in DoubleCheck, so the logger is created on the first get(); injectSdkDelegate
        // passes the provider itself rather than its value.
        sdkLoggerProvider = DoubleCheck.provider(SdkLoggerFactory.create(builder.sdkInjectionModule));
    }

    /**
     * Wires the messaging, retry and job layers; it relies on every field set by initialize,
     * including the four closed delegates, and like initialize calls no get().
     */
    private void initializeBindings(Builder builder) {
        // Left unwrapped; the job factory receives it directly, so any caching of the schedule-job
        // handler depends on that factory.
        scheduleJobJobHandlerFactory = ScheduleJobJobHandler_Factory.create((Provider) workManagerWrapperProvider);
        // TaggedLogger is needed by PushTokenJob, so it comes before it.
        taggedLoggerProvider = DoubleCheck.provider(TaggedLoggerFactory.create(deviceSettingsProvider,
                (Provider) workManagerWrapperProvider, vpnSettingsProvider, utilsFactory));
        pushTokenJobProvider = DoubleCheck.provider(PushTokenJobFactory.create(taggedLoggerProvider));
        logUploadManagerProvider = DoubleCheck.provider(LogUploadManagerFactory.create(deviceSettingsProvider,
                utilsFactory, (Provider) workManagerWrapperProvider));
        // These six handler factories each bind one kind of message to its consumer (log upload,
        // configuration change, policy change, threat factors, detected attributes, properties
        // upload) and are combined in MessageHandlerFactoryProvider.
        loggingHandlerFactory = LoggingHandlerFactory.create(builder.handlerModule, contextFactory, utilsFactory,
                logUploadManagerProvider);
        appRegistryProvider = DoubleCheck.provider(AppRegistryFactory.create(deviceSettingsProvider));
        configurationChangeHandlerFactory = ConfigurationChangeHandlerFactory.create(builder.handlerModule,
                contextFactory, utilsFactory, deviceConfigurationManagerProvider, appRegistryProvider);
        // Here policyDownloadSchedulerProvider is already the real provider, since initialize
        // replaced the field.
        policyChangedHandlerFactory = PolicyChangedHandlerFactory.create(contextFactory, utilsFactory,
                policyDownloadSchedulerProvider, appRegistryProvider);
        tfChangeHandlerFactory = TfChangeHandlerFactory.create(builder.handlerModule, contextFactory, utilsFactory,
                appListManagerProvider, appListProcessorManagerProvider);
        attributeDetectedHandlerFactory = AttributeDetectedHandlerFactory.create(builder.handlerModule, contextFactory,
                utilsFactory, serverAttributesSchedulerProvider);
        propertiesUploadHandlerFactory = PropertiesUploadHandlerFactory.create(builder.handlerModule, contextFactory,
                utilsFactory, devicePropertiesSchedulerProvider);
        messageHandlerFactoryProvider = DoubleCheck.provider(MessageHandlerFactoryProvider.create(
                loggingHandlerFactory, configurationChangeHandlerFactory, policyChangedHandlerFactory,
                tfChangeHandlerFactory, attributeDetectedHandlerFactory, propertiesUploadHandlerFactory));
        // PushNotificationJob routes through the single MessageHandlerFactory, so every push
        // message sees the same set of handlers.
        pushNotificationJobProvider = DoubleCheck.provider(PushNotificationJobFactory.create(utilsFactory,
                messageHandlerFactoryProvider));
        // DexUnpacker reaches the server through ServerConnector (passed raw) and is shared by the
        // MITM utils, root detection and the load-dex job.
        dexUnpackerProvider = DoubleCheck.provider(DexUnpackerFactory.create(contextFactory, deviceSettingsProvider,
                vpnSettingsProvider, utilsFactory, (Provider) serverConnectorProvider, nativeApiProvider));
        // LoggerFactory.getInstance() is asked again for RootDetectionFactory below; both receive its one
        // factory object.
        mitmUtilsFactory = MitmUtilsFactory.create(builder.injectionModule, dexUnpackerProvider,
                networkUtilsProvider, connectivityManagerFactory, LoggerFactory.getInstance());
        // Cast to a raw Provider before wrapping; the connectivity job handler receives it as
        // mitmStateProvider.
        mitmStateProvider = DoubleCheck.provider((Provider) CertificatePinningHandlerFactory.create());
        // The connectivity job handler receives both MitmUtils and the ArpPoisonChecker factory,
        // so every instance it requests from them comes from those unwrapped factories.
        connectivityJobHandlerProvider = DoubleCheck.provider(ConnectivityJobHandlerFactory.create(
                deviceSettingsProvider, mitmSchedulerProvider, utilsFactory, mitmUtilsFactory, statusNotifierProvider,
                featureFlagsProvider, mitmStateProvider, arpPoisonCheckerFactory, dexUnpackerProvider));
        // The connectivity-change job takes the real local server provider, the retry managers and
        // the connectivity update manager, so it follows their wiring.
        connectivityChangeJobHandlerProvider = DoubleCheck.provider(ConnectivityJobFactory.create(
                utilsFactory, deviceSettingsProvider, networkUtilsProvider, connectivityManagerFactory, mitmSchedulerProvider,
                retrySendMsgManagerProvider, retryJobEventManagerProvider, connectivityUpdateManagerProvider,
                (Provider) workManagerWrapperProvider, (Provider) localServerProvider));
        devicePropertiesJobHandlerProvider = DoubleCheck.provider(DevicePropertiesJobHandlerFactory.create(
                deviceMsgManagerProvider));
        rootDetectionJobHandlerProvider = DoubleCheck.provider(RootDetectionJobHandlerFactory.create(
                retrySendMsgManagerProvider));
        // Receives the unwrapped DataClearManager factory, not the hand-built instance given to
        // the SDK client.
        clearDataJobHandlerProvider = DoubleCheck.provider(ClearDataJobHandlerFactory.create(dataClearManagerFactory));
        generalRetrySendMsgHandlerFactory = GeneralRetrySendMsgHandler_Factory.create(
                (Provider) serverConnectorProvider);
        appListClientApiMethodProvider = DoubleCheck.provider(AppListClientApiMethod_Factory.create(
                (Provider) serverApiInvokerProvider));
        appListRetrySendMsgHandlerFactory = AppListRetrySendMsgHandler_Factory.create(utilsFactory,
                appListManagerProvider, appListClientApiMethodProvider, deviceSettingsProvider, jsonConverterProvider);
        // The app list retry handler is cached, while the general handler factory above it is not;
        // RetrySendMsgHandlerFactory receives a mix of both kinds.
        appListRetrySendMsgHandlerProvider = DoubleCheck.provider(appListRetrySendMsgHandlerFactory);
        notificationHelperFactory = NotificationHelperFactory.create(contextFactory, deviceSettingsProvider);
        // One notification helper shared by the threat processor, the app list processor job and
        // NotificationBlockListener.
        notificationHelperUtilProvider = DoubleCheck.provider(notificationHelperFactory);
        threatProcessorFactory = ThreatProcessorFactory.create(contextFactory, threatManagerProvider, devicePropertyDaoFactory,
                appListManagerProvider, utilsFactory, deviceSettingsProvider, (Provider) threatStatusNotifierProvider,
                notificationHelperUtilProvider);
        // The threat processor factory is cast to a raw Provider and cached; that one
        // ThreatResultsListener is shared by the threat list, properties, root detection,
        // attribute and SMS handlers.
        threatProcessorProvider = DoubleCheck.provider((Provider) threatProcessorFactory);
        // The threat list handler gets its own PackageHandlerFactory.create() result rather than
        // packageHandlerProvider; it is then shared by both the retry and the event message paths.
        threatListRetrySendMsgHandlerProvider = DoubleCheck.provider(ThreatListRetrySendMsgHandlerFactory.create(
                builder.sdkInjectionModule, contextFactory, utilsFactory, threatManagerProvider, devicePropertyDaoFactory,
                deviceSettingsProvider, PackageHandlerFactory.create(), (Provider) policyUtilsProvider,
                policyApiHandlerProvider, appThreatFactorsCacheProvider, statusNotifierProvider,
                scannedAppsUtilsProvider, oddUtilsProvider, (Provider) workManagerWrapperProvider,
                threatProcessorProvider, jsonConverterProvider));
        deviceConfigurationApiMethodFactory = DeviceConfigurationApiMethodFactory.create(
                (Provider) serverApiInvokerProvider, sdkGsonBuilderProvider);
        // The device configuration API method is cached and reused by both the retry handler and
        // the device configuration job.
        deviceConfigurationClientApiMethodProvider = DoubleCheck.provider((Provider) deviceConfigurationApiMethodFactory);
        deviceConfigurationRetrySendMsgHandlerFactory = DeviceConfigurationRetrySendMsgHandler_Factory.create(
                contextFactory, vpnSettingsProvider, utilsFactory, deviceConfigurationClientApiMethodProvider,
                sdkSettingsProvider);
        deviceConfigurationRetrySendMsgHandlerProvider = DoubleCheck.provider(
                deviceConfigurationRetrySendMsgHandlerFactory);
        // Only the properties retry handler and the fast analysis job take this cached Utils; the
        // rest of the graph uses utilsFactory.
        utilsProvider = DoubleCheck.provider(utilsFactory);
        detectionStateProvider = DoubleCheck.provider(DetectionStateFactory.create());
        devicePolicyManagerFactory = DevicePolicyManagerFactory.create(builder.coreModule);
        resourcesFactory = ResourcesFactory.create(builder.coreModule);
        packageResourcesModule = PackageResourcesModule.create(builder.coreModule, resourcesFactory);
        // Properties utils read package resources through coreModule; the properties source
        // factory wraps the cached PropertiesUtils.
        propertiesUtilsProvider = DoubleCheck.provider(PropertiesUtils_Factory.create(packageResourcesModule));
        propertiesSourceFactory = PropertiesSourceFactory.create(propertiesUtilsProvider);
        // The properties and root detection retry handlers share most of their inputs, but this
        // one gets utilsProvider while the root detection one gets utilsFactory.
        propertiesRetrySendMsgHandlerFactory = PropertiesRetrySendMsgHandler_Factory.create(retrySendMsgManagerProvider,
                devicePropertyDaoFactory, utilsProvider, detectionStateProvider, devicePolicyManagerFactory,
                statusNotifierProvider, vpnSettingsProvider, retryMsgDaoFactory, threatProcessorProvider, contextFactory,
                commonUtilsFactory, deviceSettingsProvider, propertiesUtilsProvider, (Provider) policyUtilsProvider,
                jsonConverterProvider, featureFlagsProvider, vpnUtilsProvider, propertiesSourceFactory);
        // RootDetectionFactory needs DexUnpacker, so it can only be created after
        // dexUnpackerProvider exists.
        rootDetectionFactory = RootDetectionFactory.create(builder.injectionModule, contextFactory, dexUnpackerProvider,
                deviceSettingsProvider, commonUtilsFactory, LoggerFactory.getInstance(), trackerUtilsProvider);
        rootDetectionRetryHandlerFactory = RootDetectionRetryHandler_Factory.create(retrySendMsgManagerProvider,
                devicePropertyDaoFactory, utilsFactory, detectionStateProvider, devicePolicyManagerFactory,
                statusNotifierProvider, vpnSettingsProvider, retryMsgDaoFactory, threatProcessorProvider, contextFactory,
                commonUtilsFactory, deviceSettingsProvider, propertiesUtilsProvider, (Provider) policyUtilsProvider,
                rootDetectionFactory, jsonConverterProvider, featureFlagsProvider, vpnUtilsProvider, propertiesSourceFactory,
                rootDetectionHelperProvider, dexUnpackerProvider);
        oddRetrySendMsgHandlerFactory = SDKODDRetrySendMsgHandler_Factory.create(oddYaraDownloadSchedulerProvider,
                oddUtilsProvider, deviceSettingsProvider, contextFactory, nativeApiProvider);
        // The SDK ODD retry handler is cached and also reaches RetrySendMsgHandlerFactory through
        // this provider.
        oddRetrySendMsgHandlerProvider = DoubleCheck.provider(oddRetrySendMsgHandlerFactory);
        getServerDetectedAttributesApiMethodProvider = DoubleCheck.provider(
                GetServerDetectedAttributesApiMethod_Factory.create((Provider) serverApiInvokerProvider));
        serverDetectedAttributesRetrySendMsgHandlerFactory = ServerDetectedAttributesRetrySendMsgHandler_Factory.create(
                utilsFactory, deviceSettingsProvider, propertiesUtilsProvider, (Provider) policyUtilsProvider,
                threatProcessorProvider, getServerDetectedAttributesApiMethodProvider,
                serverAttributesSchedulerProvider);
        getUrlThreatFactorsApiMethodProvider = DoubleCheck.provider(GetURLThreatFactorsApiMethod_Factory.create(
                (Provider) serverApiInvokerProvider));
        deviceDetectedAttributeDaoFactory = DeviceDetectedAttributeDaoFactory.create(builder.injectionModule, databaseProvider);
        urlThreatFactorsDaoFactory = UrlThreatFactorsDaoFactory.create(builder.injectionModule, databaseProvider);
        smsMessagesDaoFactory = SmsMessagesDaoFactory.create(builder.injectionModule, databaseProvider);
        // The SMS phishing handler is left unwrapped here, and it combines the URL threat factors
        // API, three DAOs and SMSObserverManager.
        smsPhishingRetrySendMsgHandlerFactory = SMSPhishingRetrySendMsgHandlerFactory.create(builder.sdkInjectionModule,
                getUrlThreatFactorsApiMethodProvider, deviceDetectedAttributeDaoFactory, urlThreatFactorsDaoFactory, vpnSettingsProvider, retryMsgDaoFactory,
                utilsFactory, policyUtilsProvider, commonUtilsFactory, retrySendMsgManagerProvider,
                smsObserverManagerProvider, deviceSettingsProvider, smsMessagesDaoFactory, statusNotifierProvider,
                threatProcessorProvider);
        // Shares the URL threat factors and detected attribute DAOs with the SMS phishing handler
        // but is cached.
        deviceDetectedAttributesRetrySendMsgHandlerProvider = DoubleCheck.provider(
                DeviceDetectedAttributesRetrySendMsgHandlerFactory.create(builder.sdkInjectionModule, urlThreatFactorsDaoFactory,
                        deviceDetectedAttributeDaoFactory, vpnSettingsProvider, retryMsgDaoFactory, utilsFactory, policyUtilsProvider,
                        commonUtilsFactory, retrySendMsgManagerProvider, threatProcessorProvider));
        networkSecurityProvider = DoubleCheck.provider(NetworkSecurityFactory.create());
        networkSecurityRetrySendMsgHandlerFactory = NetworkSecurityRetrySendMsgHandler_Factory.create(
                (Provider) policyUtilsProvider, deviceDetectedAttributeDaoFactory, networkSecurityProvider, threatProcessorProvider);
        // Collects the twelve retry handler sources plus FeatureFlags; this factory is passed to
        // the retry queue, device message queue, fast analysis and app list processor jobs.
        retrySendMsgHandlerFactory = RetrySendMsgHandlerFactory_Factory.create(generalRetrySendMsgHandlerFactory,
                appListRetrySendMsgHandlerProvider, threatListRetrySendMsgHandlerProvider,
                deviceConfigurationRetrySendMsgHandlerProvider, propertiesRetrySendMsgHandlerFactory,
                rootDetectionRetryHandlerFactory, policyRetrySendMsgHandlerProvider, oddRetrySendMsgHandlerProvider,
                serverDetectedAttributesRetrySendMsgHandlerFactory, smsPhishingRetrySendMsgHandlerFactory,
                deviceDetectedAttributesRetrySendMsgHandlerProvider, networkSecurityRetrySendMsgHandlerFactory,
                featureFlagsProvider);
        // The retry queue job reads retry messages from the DAO and dispatches them through
        // RetrySendMsgHandlerFactory, using the authorization store and status notifier.
        retryMsgQueueJobHandlerProvider = DoubleCheck.provider(RetryMsgQueueJobHandlerFactory.create(
                builder.sdkInjectionModule, utilsFactory, retryMsgDaoFactory, retrySendMsgHandlerFactory,
                (Provider) authorizationAttemptStoreProvider, retrySendMsgManagerProvider, statusNotifierProvider));
        // Event messages are handled only through the threat list retry handler, the same cached
        // instance the retry path uses.
        eventMsgHandlerFactory = EventMsgHandlerFactory_Factory.create(threatListRetrySendMsgHandlerProvider);
        eventMsgQueueJobHandlerProvider = DoubleCheck.provider(EventMsgQueueJobHandlerFactory.create(utilsFactory,
                eventMsgDaoFactory, eventMsgHandlerFactory, (Provider) authorizationAttemptStoreProvider,
                retryJobEventManagerProvider));
        // Fast analysis gets another PackageHandlerFactory.create() result and the cached Utils as
        // a raw Provider.
        fastAnalysisJobHandlerProvider = DoubleCheck.provider(FastAnalysisJobHandlerFactory.create(
                builder.sdkInjectionModule, retrySendMsgHandlerFactory, PackageHandlerFactory.create(), (Provider) utilsProvider,
                policyApiHandlerProvider));
        appStateTrackerProvider = DoubleCheck.provider(AppStateTrackerFactory.create());
        // BulkModeTracker wraps AppStateTracker and DeviceSettings; it is consumed by the app list
        // processor job and ApkUpdateReceiver.
        bulkModeTrackerProvider = DoubleCheck.provider(BulkModeTrackerFactory.newInstance(deviceSettingsProvider,
                appStateTrackerProvider));
        // The app list processor job is the widest job consumer, needing the database, both retry
        // managers, the retry handler factory and the backup manager.
        appListProcessorJobHandlerProvider = DoubleCheck.provider(AppListProcessorJobHandlerFactory.create(
                appListManagerProvider, utilsFactory, statusNotifierProvider, deviceSettingsProvider, databaseProvider,
                retrySendMsgManagerProvider, retryJobEventManagerProvider, retrySendMsgHandlerFactory,
                bulkModeTrackerProvider, apkBackupManagerProvider, notificationHelperUtilProvider));
        policyDownloadJobHandlerProvider = DoubleCheck.provider(PolicyDownloadJobHandlerFactory.create(
                policyDownloadSchedulerProvider));
        oddDownloadJobHandlerProvider = DoubleCheck.provider(OddDownloadJobHandlerFactory.create(
                oddYaraDownloadSchedulerProvider));
        // The device configuration job takes the real local server and policy download scheduler,
        // plus the dex loader scheduler and VPN job dispatcher.
        deviceConfigurationJobHandlerProvider = DoubleCheck.provider(DeviceConfigurationFactory.of(
                sdkSettingsProvider, deviceConfigurationClientApiMethodProvider, utilsFactory, vpnSettingsProvider,
                (Provider) localServerProvider, deviceConfigurationManagerProvider, policyDownloadSchedulerProvider,
                oddYaraDownloadSchedulerProvider, vpnJobDispatcherProvider, retrySendMsgManagerProvider,
                retryJobEventManagerProvider, loadDexSchedulerProvider));
        smsScanJobHandlerFactory = SmsScanJobHandlerFactory.create(retrySendMsgManagerProvider, retryMsgDaoFactory);
        contentResolverFactory = ContentResolverFactory.create(builder.coreModule);
        // SmsProcessorFactory is unwrapped and shared by the processor and observer jobs, each of
        // which asks it for what it needs.
        smsProcessorFactory = SmsProcessorFactory.create(smsObserverManagerProvider, contentResolverFactory,
                SmsParserFactory.create(), deviceSettingsProvider, deviceDetectedAttributesUtilsProvider, utilsFactory,
                statusNotifierProvider);
        smsProcessorJobHandlerProvider = DoubleCheck.provider(SmsProcessorJobHandlerFactory.create(smsProcessorFactory,
                deviceSettingsProvider));
        smsObserverJobHandlerProvider = DoubleCheck.provider(SmsObserverJobHandlerFactory.create(smsProcessorFactory,
                smsObserverManagerProvider));
        logCatCollectorProvider = DoubleCheck.provider(LogCatCollectorFactory.create());
        uriObserverManagerProvider = DoubleCheck.provider(UriObserverManagerFactory.create());
        // The logs uploader uses the Mtp client, LogCatCollector and UriObserverManager, the last
        // passed raw.
        logsUploaderJobHandlerProvider = DoubleCheck.provider(LogsUploaderJobFactory.create(contextFactory,
                serverHttpClientProvider, logCatCollectorProvider, vpnSettingsProvider, utilsFactory,
                (Provider) localServerProvider, deviceSettingsProvider, propertiesUtilsProvider,
                (Provider) uriObserverManagerProvider, vpnUtilsProvider));
        loadDexJobHandlerProvider = DoubleCheck.provider(LoadDexJobHandlerFactory.create(dexUnpackerProvider,
                (Provider) localServerProvider));
        statusUpdatesJobHandlerProvider = DoubleCheck.provider(StatusUpdatesJobHandlerFactory.create(
                (Provider) serverConnectorProvider));
        serverAttributesJobHandlerProvider = DoubleCheck.provider(ServerAttributesJobHandlerFactory.create(
                serverAttributesSchedulerProvider));
        deviceMsgQueueJobHandlerProvider = DoubleCheck.provider(DeviceMsgQueueJobHandlerFactory.create(
                builder.sdkInjectionModule, retryMsgDaoFactory, retrySendMsgHandlerFactory));
        apkBackupJobHandlerProvider = DoubleCheck.provider(ApkBackupJobHandlerFactory.create(appListManagerProvider,
                apkBackupManagerProvider, jsonConverterProvider));
        // Gathers every job handler source built above, two of them (schedule-job and SMS scan) as
        // unwrapped factories; jobHandlerFactoryProvider then makes one shared JobHandlerFactory.
        jobHandlerFactoryFactory = ScheduleJobFactory.of(scheduleJobJobHandlerFactory,
                pushTokenJobProvider, pushNotificationJobProvider, connectivityJobHandlerProvider,
                connectivityChangeJobHandlerProvider, devicePropertiesJobHandlerProvider,
                rootDetectionJobHandlerProvider, clearDataJobHandlerProvider, retryMsgQueueJobHandlerProvider,
                eventMsgQueueJobHandlerProvider, fastAnalysisJobHandlerProvider, appListProcessorJobHandlerProvider,
                policyDownloadJobHandlerProvider, oddDownloadJobHandlerProvider, deviceConfigurationJobHandlerProvider,
                smsScanJobHandlerFactory, smsProcessorJobHandlerProvider, smsObserverJobHandlerProvider,
                logsUploaderJobHandlerProvider, loadDexJobHandlerProvider, statusUpdatesJobHandlerProvider,
                serverAttributesJobHandlerProvider, deviceMsgQueueJobHandlerProvider, apkBackupJobHandlerProvider);
        jobHandlerFactoryProvider = DoubleCheck.provider(jobHandlerFactoryFactory);
        // This cached handler goes only to ApkUpdateReceiver; the threat list and fast analysis
        // handlers got separate PackageHandlerFactory.create() results.
        packageHandlerProvider = DoubleCheck.provider(PackageHandlerFactory.create());
        // NetworkChangeBulkDetector depends only on the work manager wrapper and is handed to
        // ConnectivityChangeReceiver.
        networkChangeBulkDetectorProvider = DoubleCheck.provider(NetworkChangeBulkDetector_Factory.create(
                (Provider) workManagerWrapperProvider));
    }

    /**
     * Each public inject override forwards to a private method that sets the members and returns
     * the same instance; the return value is discarded here.
     */
    @Override
    public void inject(SBMClientImpl client) {
        injectSdk(client);
    }

    @Override
    public void inject(SdkDelegate sdkDelegate) {
        injectSdkDelegate(sdkDelegate);
    }

    @Override
    public void inject(BaseWorker worker) {
        injectWorker(worker);
    }

    @Override
    public void inject(BaseService service) {
        injectService(service);
    }

    @Override
    public void inject(NotificationBlockListener listener) {
        injectNotificationListener(listener);
    }

    @Override
    public void inject(ApkUpdateReceiver receiver) {
        injectApkUpdateReceiver(receiver);
    }

    @Override
    public void inject(ConnectivityChangeReceiver receiver) {
        injectConnectivityReceiver(receiver);
    }

    /**
     * Calling get() on each provider forces creation of its singleton on first use, so the first
     * SDK injection builds much of the graph. The instance is filled field by field; only the
     * Utils and DataClearManager are fresh, the rest are shared.
     */
    private SBMClientImpl injectSdk(SBMClientImpl client) {
        // createUtils makes a new Utils for the client, separate from the one cached by
        // utilsProvider.
        SBMClientMembersInjector.setUtils(client, createUtils());
        SBMClientMembersInjector.setSettings(client, sdkSettingsProvider.get());
        SBMClientMembersInjector.setServiceClient(client, rootDetectionHelperProvider.get());
        SBMClientMembersInjector.setRetryHelper(client, retryJobEventManagerProvider.get());
        SBMClientMembersInjector.setDeviceConfigurationManager(client, deviceConfigurationManagerProvider.get());
        SBMClientMembersInjector.setThreatRepository(client, threatManagerProvider.get());
        SBMClientMembersInjector.setDetectionController(client, devicePropertiesSchedulerProvider.get());
        SBMClientMembersInjector.setRootDetectionController(client, rootDetectionSchedulerProvider.get());
        SBMClientMembersInjector.setRetryManager(client, retrySendMsgManagerProvider.get());
        SBMClientMembersInjector.setAppManager(client, appListManagerProvider.get());
        SBMClientMembersInjector.setPolicyManager(client, oddYaraDownloadSchedulerProvider.get());
        SBMClientMembersInjector.setLibraryUpgrader(client, loadDexSchedulerProvider.get());
        SBMClientMembersInjector.setAjaxUtils(client, serverConnectorProvider.get());
        SBMClientMembersInjector.setThreatStatusNotifier(client, threatStatusNotifierProvider.get());
        // The raw provider's value must be cast here because scanControllerProvider has no type
        // argument.
        SBMClientMembersInjector.setScanner(client, (ScanController) scanControllerProvider.get());
        SBMClientMembersInjector.setFileScanner(client, fileScannerProvider.get());
        SBMClientMembersInjector.setNetworkDetector(client, mitmSchedulerProvider.get());
        SBMClientMembersInjector.setDeviceEventHandler(client, dialogDetectorProvider.get());
        SBMClientMembersInjector.setSecurityNotifier(client, appListProcessorManagerProvider.get());
        SBMClientMembersInjector.setLocalServer(client, localServerProvider.get());
        // The update scheduler is a fresh DataClearManager from createDataClearManager, not an
        // object from dataClearManagerFactory.
        SBMClientMembersInjector.setUpdateScheduler(client, createDataClearManager());
        SBMClientMembersInjector.setForegroundService(client, foregroundServiceUtilsProvider.get());
        SBMClientMembersInjector.setAuthorizer(client, authorizationAttemptStoreProvider.get());
        SBMClientMembersInjector.setNativeApi(client, nativeApiProvider.get());
        return client;
    }

    /**
     * Both dispatching injectors are new per call and carry empty maps.
     */
    private SdkDelegate injectSdkDelegate(SdkDelegate sdkDelegate) {
        DelegateInjector.injectBroadcastInjectors(sdkDelegate, createBroadcastReceiverInjector());
        DelegateInjector.injectServiceInjectors(sdkDelegate, createServiceInjector());
        // The provider itself is passed, so the logger is built only when the delegate first calls
        // get().
        DelegateInjector.injectSdkLogger(sdkDelegate, sdkLoggerProvider);
        return sdkDelegate;
    }

    /**
     * Every worker receives the same cached JobHandlerFactory, which holds every job handler
     * source wired in initializeBindings.
     */
    private BaseWorker injectWorker(BaseWorker worker) {
        BaseWorker_MembersInjector.injectMJobHandlerFactory(worker, jobHandlerFactoryProvider.get());
        return worker;
    }

    /**
     * Services share the JobHandlerFactory with workers and receive the same work manager wrapper
     * the schedulers use.
     */
    private BaseService injectService(BaseService service) {
        BaseService_MembersInjector.injectJobHandlerFactory(service, jobHandlerFactoryProvider.get());
        BaseService_MembersInjector.injectWorkManagerWrapper(service, workManagerWrapperProvider.get());
        return service;
    }

    private NotificationBlockListener injectNotificationListener(NotificationBlockListener listener) {
        NotificationBlockListener_MembersInjector.injectNotificationHelperUtil(listener,
                notificationHelperUtilProvider.get());
        // Each listener gets a fresh Utils, while its notification helper is the shared singleton.
        NotificationBlockListener_MembersInjector.injectUtils(listener, createUtils());
        return listener;
    }

    /**
     * All five members are singletons, so every ApkUpdateReceiver instance shares them with the
     * rest of the graph.
     */
    private ApkUpdateReceiver injectApkUpdateReceiver(ApkUpdateReceiver receiver) {
        ApkUpdateReceiverMembersInjector.injectPackageHandler(receiver, packageHandlerProvider.get());
        ApkUpdateReceiverMembersInjector.injectAppManager(receiver, bulkModeTrackerProvider.get());
        ApkUpdateReceiverMembersInjector.injectAppInventory(receiver, deviceSettingsProvider.get());
        ApkUpdateReceiverMembersInjector.injectCloudUpdater(receiver,
                appListProcessorManagerProvider.get());
        ApkUpdateReceiverMembersInjector.injectAppStateTracker(receiver, apkBackupManagerProvider.get());
        return receiver;
    }

    /**
     * The receiver's only dependency is the cached NetworkChangeBulkDetector.
     */
    private ConnectivityChangeReceiver injectConnectivityReceiver(ConnectivityChangeReceiver receiver) {
        ConnectivityChangeReceiver_MembersInjector.injectNetworkChangeBulkDetector(receiver,
                networkChangeBulkDetectorProvider.get());
        return receiver;
    }

    /**
     * CoreModule has the only setter, so the injection, API, SDK injection and handler modules are
     * always the defaults created in build.
     */
    public static final class Builder {
        private com.gallarix.core.injection.CoreModule coreModule;
        private InjectionModule injectionModule;
        private ApiModule apiModule;
        private SdkInjectionModule sdkInjectionModule;
        private HandlerModule handlerModule;

        private Builder() {}

        /**
         * Validates and completes the module set, then builds the component; every call returns a
         * new component with its own singletons.
         */
        public AppComponent build() {
            // CoreModule has no default because the component's Context and system services come
            // from it; build fails with IllegalStateException naming the class if it was never
            // set.
            if (coreModule == null) {
                throw new IllegalStateException(com.gallarix.core.injection.CoreModule.class.getCanonicalName() + " must be set");
            }
            // Each missing module is replaced with a new default instance; since no setters exist
            // for these four, this branch is always taken.
            if (injectionModule == null) {
                injectionModule = new InjectionModule();
            }
            if (apiModule == null) {
                apiModule = new ApiModule();
            }
            if (sdkInjectionModule == null) {
                sdkInjectionModule = new SdkInjectionModule();
            }
            if (handlerModule == null) {
                handlerModule = new HandlerModule();
            }
            return new DaggerAppComponent(this);
        }

        /**
         * Preconditions.checkNotNull throws NullPointerException on null, so a null module fails
         * here instead of inside build; the builder is returned for chaining.
         */
        public Builder setCoreModule(com.gallarix.core.injection.CoreModule coreModule) {
            this.coreModule = Preconditions.checkNotNull(coreModule);
            return this;
        }
    }
}
