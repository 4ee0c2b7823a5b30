/*
 * Maps a job type string to the handler that runs that kind of job, for callers that go through
 * the IJobHandlerFactory interface. The constructor receives one injected Provider per handler
 * class and stores it unchanged. createJobHandler matches the string against fixed constants and
 * calls get() on the matching provider. An unknown string is logged and answered with null. The
 * factory keeps no other state, so calls need no particular order.
 */
package com.gallarix.sdk.jobs;

import javax.inject.Provider;
import com.gallarix.core.common.jobs.IJobHandler;
import com.gallarix.core.common.jobs.IJobHandlerFactory;
import com.gallarix.core.common.jobs.ScheduleJobJobHandler;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.components.jobs.fastanalysis.FastAnalysisJobHandler;
import com.gallarix.core.components.jobs.appprocessing.ApkBackupJobHandler;
import com.gallarix.core.components.jobs.appprocessing.AppListProcessorJobHandler;
import com.gallarix.core.components.jobs.attributes.ServerAttributesJobHandler;
import com.gallarix.core.components.connectivity.jobs.ConnectivityChangeJobHandler;
import com.gallarix.core.components.connectivity.jobs.ConnectivityJobHandler;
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
import com.gallarix.core.components.clearjob.ClearDataJobHandler;
import com.gallarix.sdk.configuration.DeviceConfigurationJobHandler;
import com.gallarix.sdk.push.PushNotificationJob;
import com.gallarix.sdk.push.PushTokenJob;

public final class JobHandlerFactory implements IJobHandlerFactory {
   /**
    * Providers are stored instead of handler instances, so building the factory constructs no
    * handler. Each provider is read by exactly one case in createJobHandler, and only when that
    * case is requested.
    */
   private final Provider<ScheduleJobJobHandler> scheduleJobHandler;
   private final Provider<PushTokenJob> pushTokenJobHandler;
   private final Provider<PushNotificationJob> pushNotificationJobHandler;
   private final Provider<ConnectivityJobHandler> connectivityJobHandler;
   private final Provider<ConnectivityChangeJobHandler> connectivityChangeJobHandler;
   private final Provider<DevicePropertiesJobHandler> devicePropertiesJobHandler;
   private final Provider<RootDetectionJobHandler> rootDetectionJobHandler;
   private final Provider<ClearDataJobHandler> clearDataJobHandler;
   private final Provider<RetryMsgQueueJobHandler> retryMsgQueueJobHandler;
   private final Provider<EventMsgQueueJobHandler> eventMsgQueueJobHandler;
   private final Provider<FastAnalysisJobHandler> fastAnalysisJobHandler;
   private final Provider<AppListProcessorJobHandler> appListProcessorJobHandler;
   private final Provider<PolicyDownloadJobHandler> policyDownloadJobHandler;
   private final Provider<OddDownloadJobHandler> oddDownloadJobHandler;
   private final Provider<DeviceConfigurationJobHandler> deviceConfigurationJobHandler;
   private final Provider<DeviceDetectedAttributesJobHandler> deviceDetectedAttributesJobHandler;
   private final Provider<SmsJobHandler> smsJobHandler;
   private final Provider<SmsObserverJobHandler> smsObserverJobHandler;
   private final Provider<LogsUploaderJob> logsUploaderJobHandler;
   private final Provider<LoadDexJobHandler> loadDexJobHandler;
   private final Provider<StatusUpdatesJobHandler> uploadStatusUpdatesJobHandler;
   private final Provider<ServerAttributesJobHandler> serverDetectedAttributesJobHandler;
   private final Provider<DeviceMsgQueueJobHandler> deviceMsgQueueJobHandler;
   private final Provider<ApkBackupJobHandler> apkBackupJobHandler;
   /**
    * Holds the only instance of the empty nested Companion class. It carries no state and is not
    * used by the factory itself.
    */
   public static final JobHandlerFactory.Companion Companion = new JobHandlerFactory.Companion();

   /**
    * Every parameter is assigned as given, with no null check. A null provider only fails later,
    * when its job type is requested. All 24 parameter types differ, so two arguments cannot be
    * swapped without a compile error.
    */
   public JobHandlerFactory(Provider<ScheduleJobJobHandler> mScheduleJobJobHandler, Provider<PushTokenJob> mPushTokenJobHandler, Provider<PushNotificationJob> mPushNotificationJobHandler, Provider<ConnectivityJobHandler> mConnectivityJobHandler, Provider<ConnectivityChangeJobHandler> mConnectivityChangeJobHandler, Provider<DevicePropertiesJobHandler> mDevicePropertiesJobHandler, Provider<RootDetectionJobHandler> mRootDetectionJobHandler, Provider<ClearDataJobHandler> mClearDataJobHandler, Provider<RetryMsgQueueJobHandler> mRetryMsgQueueJobHandler, Provider<EventMsgQueueJobHandler> mEventMsgQueueJobHandler, Provider<FastAnalysisJobHandler> mFastAnalysisJobHandler, Provider<AppListProcessorJobHandler> mAppListProcessorJobHandler, Provider<PolicyDownloadJobHandler> mPolicyDownloadJobHandler, Provider<OddDownloadJobHandler> mODDDownloadJobHandler, Provider<DeviceConfigurationJobHandler> mDeviceConfigurationJobHandler, Provider<DeviceDetectedAttributesJobHandler> mDeviceDetectedAttributesJobHandler, Provider<SmsJobHandler> mSMSJobHandler, Provider<SmsObserverJobHandler> mSmsObserverJobHandler, Provider<LogsUploaderJob> mLogsUploaderJobHandler, Provider<LoadDexJobHandler> mLoadDexJobHandler, Provider<StatusUpdatesJobHandler> mUploadStatusUpdatesJobHandler, Provider<ServerAttributesJobHandler> mServerDetectedAttributesJobHandler, Provider<DeviceMsgQueueJobHandler> mDeviceMsgQueueJobHandler, Provider<ApkBackupJobHandler> mApkBackupJobHandler) {
      this.scheduleJobHandler = mScheduleJobJobHandler;
      this.pushTokenJobHandler = mPushTokenJobHandler;
      this.pushNotificationJobHandler = mPushNotificationJobHandler;
      this.connectivityJobHandler = mConnectivityJobHandler;
      this.connectivityChangeJobHandler = mConnectivityChangeJobHandler;
      this.devicePropertiesJobHandler = mDevicePropertiesJobHandler;
      this.rootDetectionJobHandler = mRootDetectionJobHandler;
      this.clearDataJobHandler = mClearDataJobHandler;
      this.retryMsgQueueJobHandler = mRetryMsgQueueJobHandler;
      this.eventMsgQueueJobHandler = mEventMsgQueueJobHandler;
      this.fastAnalysisJobHandler = mFastAnalysisJobHandler;
      this.appListProcessorJobHandler = mAppListProcessorJobHandler;
      this.policyDownloadJobHandler = mPolicyDownloadJobHandler;
      this.oddDownloadJobHandler = mODDDownloadJobHandler;
      this.deviceConfigurationJobHandler = mDeviceConfigurationJobHandler;
      this.deviceDetectedAttributesJobHandler = mDeviceDetectedAttributesJobHandler;
      this.smsJobHandler = mSMSJobHandler;
      this.smsObserverJobHandler = mSmsObserverJobHandler;
      this.logsUploaderJobHandler = mLogsUploaderJobHandler;
      this.loadDexJobHandler = mLoadDexJobHandler;
      this.uploadStatusUpdatesJobHandler = mUploadStatusUpdatesJobHandler;
      this.serverDetectedAttributesJobHandler = mServerDetectedAttributesJobHandler;
      this.deviceMsgQueueJobHandler = mDeviceMsgQueueJobHandler;
      this.apkBackupJobHandler = mApkBackupJobHandler;
   }

   // Returns null when no handler is registered for the given type.
   @Override
   public IJobHandler createJobHandler(String type) {
      // Matching is exact and case-sensitive; "sms_job", for example, reaches the default branch.
      // Because this is a Java switch on a String, a null type throws NullPointerException before
      // any case is compared. The constants are distinct, so the order of the cases does not
      // affect the result.
      switch(type) {
      case "LOGS_UPLOADER_JOB":
         return this.logsUploaderJobHandler.get();
      case "PUSH_NOTIFICATION_JOB":
         return this.pushNotificationJobHandler.get();
      case "FAST_ANALYSIS_JOB":
         return this.fastAnalysisJobHandler.get();
      case "APK_BACKUP_JOB":
         return this.apkBackupJobHandler.get();
      // This key ends in DETECTED_ATTRIBUTES but resolves to ServerAttributesJobHandler, through
      // the serverDetectedAttributesJobHandler field.
      case "SERVER_DETECTED_ATTRIBUTES_JOB":
         return this.serverDetectedAttributesJobHandler.get();
      case "CONNECTIVITY_JOB":
         return this.connectivityJobHandler.get();
      case "APP_LIST_PROCESSOR_JOB":
         return this.appListProcessorJobHandler.get();
      // The key uses the singular ATTRIBUTE, while the handler class name is plural, so senders
      // must use this exact spelling.
      case "DEVICE_DETECTED_ATTRIBUTE_JOB":
         return this.deviceDetectedAttributesJobHandler.get();
      case "LOAD_DEX_JOB":
         return this.loadDexJobHandler.get();
      // STATUS_UPDATES_JOB resolves through the field named uploadStatusUpdatesJobHandler, which
      // holds a StatusUpdatesJobHandler provider.
      case "STATUS_UPDATES_JOB":
         return this.uploadStatusUpdatesJobHandler.get();
      case "EVENT_MSG_QUEUE_JOB":
         return this.eventMsgQueueJobHandler.get();
      case "SMS_JOB":
         return this.smsJobHandler.get();
      case "POLICY_DOWNLOAD_JOB":
         return this.policyDownloadJobHandler.get();
      case "DEVICE_PROPERTIES_JOB":
         return this.devicePropertiesJobHandler.get();
      case "DEVICE_CONFIGURATION_JOB":
         return this.deviceConfigurationJobHandler.get();
      case "ROOT_DETECTION_JOB":
         return this.rootDetectionJobHandler.get();
      case "PUSH_TOKEN_JOB":
         return this.pushTokenJobHandler.get();
      case "DEVICE_MSG_QUEUE_JOB":
         return this.deviceMsgQueueJobHandler.get();
      case "SMS_OBSERVER_JOB":
         return this.smsObserverJobHandler.get();
      case "ODD_DOWNLOAD_JOB":
         return this.oddDownloadJobHandler.get();
      case "CONNECTIVITY_CHANGE_JOB":
         return this.connectivityChangeJobHandler.get();
      case "RETRY_MSG_QUEUE_JOB":
         return this.retryMsgQueueJobHandler.get();
      // The key repeats JOB on purpose to match ScheduleJobJobHandler. A single "SCHEDULE_JOB"
      // falls through to the warning.
      case "SCHEDULE_JOB_JOB":
         return this.scheduleJobHandler.get();
      // The words in this key run in the reverse order to the field name: DATA_CLEAR_JOB resolves
      // to clearDataJobHandler.
      case "DATA_CLEAR_JOB":
         return this.clearDataJobHandler.get();
      // Any string not listed above leaves the switch here and goes on to the warning below.
      default:
         break;
      }

      // The log line includes the raw type, so a misspelled key such as "LOGS_UPLOAD_JOB" shows up
      // here. Callers then receive null and must check for it.
      LogFacade.logWarning("SdkJobHandlerFactory: createJobHandler - can find handler for type: " + type);
      return null;
   }

   /**
    * Has no members and a private constructor. Its only instance is the static Companion field.
    */
   public static final class Companion {
      private Companion() {
      }
   }
}
