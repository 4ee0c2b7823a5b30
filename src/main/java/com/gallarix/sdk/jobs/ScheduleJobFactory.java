package com.gallarix.sdk.jobs;

import javax.inject.Provider;
import com.gallarix.core.common.jobs.ScheduleJobJobHandler;
import com.gallarix.core.components.clearjob.ClearDataJobHandler;
import com.gallarix.core.components.jobs.fastanalysis.FastAnalysisJobHandler;
import com.gallarix.core.components.connectivity.jobs.ConnectivityChangeJobHandler;
import com.gallarix.core.components.connectivity.jobs.ConnectivityJobHandler;
import com.gallarix.core.components.jobs.appprocessing.ApkBackupJobHandler;
import com.gallarix.core.components.jobs.appprocessing.AppListProcessorJobHandler;
import com.gallarix.core.components.jobs.attributes.ServerAttributesJobHandler;
import com.gallarix.core.components.jobs.device.DevicePropertiesJobHandler;
import com.gallarix.core.components.jobs.dex.LoadDexJobHandler;
import com.gallarix.core.components.jobs.download.OddDownloadJobHandler;
import com.gallarix.core.components.jobs.download.PolicyDownloadJobHandler;
import com.gallarix.core.components.logsupload.LogsUploaderJob;
import com.gallarix.core.components.jobs.providers.DeviceMsgQueueJobHandler;
import com.gallarix.core.components.jobs.providers.EventMsgQueueJobHandler;
import com.gallarix.core.components.jobs.providers.RetryMsgQueueJobHandler;
import com.gallarix.core.components.jobs.rootdetection.RootDetectionJobHandler;
import com.gallarix.core.components.jobs.scan.DeviceDetectedAttributesJobHandler;
import com.gallarix.core.components.jobs.scan.SmsJobHandler;
import com.gallarix.core.components.jobs.scan.SmsObserverJobHandler;
import com.gallarix.core.components.jobs.vpn.StatusUpdatesJobHandler;
import dagger.internal.Factory;
import com.gallarix.sdk.configuration.DeviceConfigurationJobHandler;
import com.gallarix.sdk.push.PushNotificationJob;
import com.gallarix.sdk.push.PushTokenJob;

/**
 * Builds a JobHandlerFactory from 24 providers, one per job handler type. Nothing here caches the
 * result, so every call to get or create returns a new JobHandlerFactory.
 */
public final class ScheduleJobFactory implements Factory<JobHandlerFactory> {
    /**
     * Each field is matched to its constructor and JobHandlerFactory parameter by declared type
     * and position, not by name. Go by the Provider type parameter when changing one.
     */
    private final Provider<ScheduleJobJobHandler> jobHandler;

    private final Provider<PushTokenJob> jobScheduler;

    private final Provider<PushNotificationJob> jobResultStore;

    private final Provider<ConnectivityJobHandler> threatEventReporter;

    private final Provider<ConnectivityChangeJobHandler> threatEventQueue;

    private final Provider<DevicePropertiesJobHandler> scanResultCache;

    private final Provider<RootDetectionJobHandler> connectivityMonitor;

    private final Provider<ClearDataJobHandler> componentRegistry;

    private final Provider<RetryMsgQueueJobHandler> reportSender;

    private final Provider<EventMsgQueueJobHandler> reportBuilder;

    private final Provider<FastAnalysisJobHandler> componentState;

    private final Provider<AppListProcessorJobHandler> serviceBinder;

    private final Provider<PolicyDownloadJobHandler> threatDetector;

    private final Provider<OddDownloadJobHandler> threatAnalyzer;

    private final Provider<DeviceConfigurationJobHandler> syncManager;

    private final Provider<DeviceDetectedAttributesJobHandler> networkMonitor;

    private final Provider<SmsJobHandler> networkState;

    private final Provider<SmsObserverJobHandler> networkCallback;

    private final Provider<LogsUploaderJob> appInstallTracker;

    private final Provider<LoadDexJobHandler> vpnStateHolder;

    private final Provider<StatusUpdatesJobHandler> profileStore;

    private final Provider<ServerAttributesJobHandler> deviceInfoProvider;

    private final Provider<DeviceMsgQueueJobHandler> reportQueue;

    private final Provider<ApkBackupJobHandler> serviceStarter;

    @Override
    public JobHandlerFactory get() {
        return create();
    }

    /**
     * Only stores the providers and never calls get, so constructing this factory builds no job
     * handler. Arguments are not checked for null, and a null provider is stored as is.
     */
    public ScheduleJobFactory(Provider<ScheduleJobJobHandler> jobHandler, Provider<PushTokenJob> jobScheduler, Provider<PushNotificationJob> jobResultStore, Provider<ConnectivityJobHandler> threatEventReporter, Provider<ConnectivityChangeJobHandler> threatEventQueue, Provider<DevicePropertiesJobHandler> scanResultCache, Provider<RootDetectionJobHandler> connectivityMonitor, Provider<ClearDataJobHandler> componentRegistry, Provider<RetryMsgQueueJobHandler> reportSender, Provider<EventMsgQueueJobHandler> reportBuilder, Provider<FastAnalysisJobHandler> componentState, Provider<AppListProcessorJobHandler> serviceBinder, Provider<PolicyDownloadJobHandler> threatDetector, Provider<OddDownloadJobHandler> threatAnalyzer, Provider<DeviceConfigurationJobHandler> syncManager, Provider<DeviceDetectedAttributesJobHandler> networkMonitor, Provider<SmsJobHandler> networkState, Provider<SmsObserverJobHandler> networkCallback, Provider<LogsUploaderJob> appInstallTracker, Provider<LoadDexJobHandler> vpnStateHolder, Provider<StatusUpdatesJobHandler> profileStore, Provider<ServerAttributesJobHandler> deviceInfoProvider, Provider<DeviceMsgQueueJobHandler> reportQueue, Provider<ApkBackupJobHandler> serviceStarter) {
        this.jobHandler = jobHandler;
        this.jobScheduler = jobScheduler;
        this.jobResultStore = jobResultStore;
        this.threatEventReporter = threatEventReporter;
        this.threatEventQueue = threatEventQueue;
        this.scanResultCache = scanResultCache;
        this.connectivityMonitor = connectivityMonitor;
        this.componentRegistry = componentRegistry;
        this.reportSender = reportSender;
        this.reportBuilder = reportBuilder;
        this.componentState = componentState;
        this.serviceBinder = serviceBinder;
        this.threatDetector = threatDetector;
        this.threatAnalyzer = threatAnalyzer;
        this.syncManager = syncManager;
        this.networkMonitor = networkMonitor;
        this.networkState = networkState;
        this.networkCallback = networkCallback;
        this.appInstallTracker = appInstallTracker;
        this.vpnStateHolder = vpnStateHolder;
        this.profileStore = profileStore;
        this.deviceInfoProvider = deviceInfoProvider;
        this.reportQueue = reportQueue;
        this.serviceStarter = serviceStarter;
    }

    /**
     * Passes the providers themselves, not their values, unlike DeviceConfigurationFactory.create.
     * Each handler is resolved only when JobHandlerFactory calls get on its provider. The 24
     * arguments are positional, so keep their order in step with the JobHandlerFactory
     * constructor.
     */
    public JobHandlerFactory create() {
        return new JobHandlerFactory(jobHandler, jobScheduler, jobResultStore, threatEventReporter, threatEventQueue, scanResultCache, connectivityMonitor, componentRegistry, reportSender, reportBuilder, componentState, serviceBinder, threatDetector, threatAnalyzer, syncManager, networkMonitor, networkState, networkCallback, appInstallTracker, vpnStateHolder, profileStore, deviceInfoProvider, reportQueue, serviceStarter);
    }

    /**
     * Static equivalent of the constructor, with the same 24 parameters in the same order. Adding
     * or removing a handler means changing the fields, the constructor, create and this method
     * together.
     */
    public static ScheduleJobFactory of(Provider<ScheduleJobJobHandler> jobHandler, Provider<PushTokenJob> jobScheduler, Provider<PushNotificationJob> jobResultStore, Provider<ConnectivityJobHandler> threatEventReporter, Provider<ConnectivityChangeJobHandler> threatEventQueue, Provider<DevicePropertiesJobHandler> scanResultCache, Provider<RootDetectionJobHandler> connectivityMonitor, Provider<ClearDataJobHandler> componentRegistry, Provider<RetryMsgQueueJobHandler> reportSender, Provider<EventMsgQueueJobHandler> reportBuilder, Provider<FastAnalysisJobHandler> componentState, Provider<AppListProcessorJobHandler> serviceBinder, Provider<PolicyDownloadJobHandler> threatDetector, Provider<OddDownloadJobHandler> threatAnalyzer, Provider<DeviceConfigurationJobHandler> syncManager, Provider<DeviceDetectedAttributesJobHandler> networkMonitor, Provider<SmsJobHandler> networkState, Provider<SmsObserverJobHandler> networkCallback, Provider<LogsUploaderJob> appInstallTracker, Provider<LoadDexJobHandler> vpnStateHolder, Provider<StatusUpdatesJobHandler> profileStore, Provider<ServerAttributesJobHandler> deviceInfoProvider, Provider<DeviceMsgQueueJobHandler> reportQueue, Provider<ApkBackupJobHandler> serviceStarter) {
        return new ScheduleJobFactory(jobHandler, jobScheduler, jobResultStore, threatEventReporter, threatEventQueue, scanResultCache, connectivityMonitor, componentRegistry, reportSender, reportBuilder, componentState, serviceBinder, threatDetector, threatAnalyzer, syncManager, networkMonitor, networkState, networkCallback, appInstallTracker, vpnStateHolder, profileStore, deviceInfoProvider, reportQueue, serviceStarter);
    }
}
