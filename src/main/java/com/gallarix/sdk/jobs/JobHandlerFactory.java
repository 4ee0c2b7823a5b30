package com.gallarix.sdk.jobs;

import com.gallarix.a.a.a_2;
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

/**
 * Resolves job type strings to handlers. Each handler is fetched from its field through get() only
 * when its type is requested. The constructor just stores the fields.
 */
public final class JobHandlerFactory implements IJobHandlerFactory {
   private final a_2<ScheduleJobJobHandler> scheduleJobHandler;
   private final a_2<PushTokenJob> pushTokenJobHandler;
   private final a_2<PushNotificationJob> pushNotificationJobHandler;
   private final a_2<ConnectivityJobHandler> connectivityJobHandler;
   private final a_2<ConnectivityChangeJobHandler> connectivityChangeJobHandler;
   private final a_2<DevicePropertiesJobHandler> devicePropertiesJobHandler;
   private final a_2<RootDetectionJobHandler> rootDetectionJobHandler;
   private final a_2<ClearDataJobHandler> clearDataJobHandler;
   private final a_2<RetryMsgQueueJobHandler> retryMsgQueueJobHandler;
   private final a_2<EventMsgQueueJobHandler> eventMsgQueueJobHandler;
   private final a_2<FastAnalysisJobHandler> fastAnalysisJobHandler;
   private final a_2<AppListProcessorJobHandler> appListProcessorJobHandler;
   private final a_2<PolicyDownloadJobHandler> policyDownloadJobHandler;
   private final a_2<OddDownloadJobHandler> oddDownloadJobHandler;
   private final a_2<DeviceConfigurationJobHandler> deviceConfigurationJobHandler;
   private final a_2<DeviceDetectedAttributesJobHandler> deviceDetectedAttributesJobHandler;
   private final a_2<SmsJobHandler> smsJobHandler;
   private final a_2<SmsObserverJobHandler> smsObserverJobHandler;
   private final a_2<LogsUploaderJob> logsUploaderJobHandler;
   private final a_2<LoadDexJobHandler> loadDexJobHandler;
   private final a_2<StatusUpdatesJobHandler> uploadStatusUpdatesJobHandler;
   private final a_2<ServerAttributesJobHandler> serverDetectedAttributesJobHandler;
   private final a_2<DeviceMsgQueueJobHandler> deviceMsgQueueJobHandler;
   private final a_2<ApkBackupJobHandler> apkBackupJobHandler;
   public static final JobHandlerFactory.Companion Companion = new JobHandlerFactory.Companion();

   /**
    * Every argument is typed by its handler class, so a swapped argument fails to compile. Adding
    * a job type takes a field, a constructor parameter and a case in createJobHandler.
    */
   public JobHandlerFactory(a_2<ScheduleJobJobHandler> mScheduleJobJobHandler, a_2<PushTokenJob> mPushTokenJobHandler, a_2<PushNotificationJob> mPushNotificationJobHandler, a_2<ConnectivityJobHandler> mConnectivityJobHandler, a_2<ConnectivityChangeJobHandler> mConnectivityChangeJobHandler, a_2<DevicePropertiesJobHandler> mDevicePropertiesJobHandler, a_2<RootDetectionJobHandler> mRootDetectionJobHandler, a_2<ClearDataJobHandler> mClearDataJobHandler, a_2<RetryMsgQueueJobHandler> mRetryMsgQueueJobHandler, a_2<EventMsgQueueJobHandler> mEventMsgQueueJobHandler, a_2<FastAnalysisJobHandler> mFastAnalysisJobHandler, a_2<AppListProcessorJobHandler> mAppListProcessorJobHandler, a_2<PolicyDownloadJobHandler> mPolicyDownloadJobHandler, a_2<OddDownloadJobHandler> mODDDownloadJobHandler, a_2<DeviceConfigurationJobHandler> mDeviceConfigurationJobHandler, a_2<DeviceDetectedAttributesJobHandler> mDeviceDetectedAttributesJobHandler, a_2<SmsJobHandler> mSMSJobHandler, a_2<SmsObserverJobHandler> mSmsObserverJobHandler, a_2<LogsUploaderJob> mLogsUploaderJobHandler, a_2<LoadDexJobHandler> mLoadDexJobHandler, a_2<StatusUpdatesJobHandler> mUploadStatusUpdatesJobHandler, a_2<ServerAttributesJobHandler> mServerDetectedAttributesJobHandler, a_2<DeviceMsgQueueJobHandler> mDeviceMsgQueueJobHandler, a_2<ApkBackupJobHandler> mApkBackupJobHandler) {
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
      // A String switch compares with equals, so keys are exact and case sensitive. A null type
      // throws NullPointerException before any case is tested. The order of the cases has no
      // effect on which handler is returned.
      switch(type) {
      // Keys must match the strings callers pass. Renaming one here makes any caller still using
      // the old string get null.
      case "LOGS_UPLOADER_JOB":
         return this.logsUploaderJobHandler.get();
      case "PUSH_NOTIFICATION_JOB":
         return this.pushNotificationJobHandler.get();
      case "FAST_ANALYSIS_JOB":
         return this.fastAnalysisJobHandler.get();
      case "APK_BACKUP_JOB":
         return this.apkBackupJobHandler.get();
      // The key follows the field name, not the ServerAttributesJobHandler class name.
      case "SERVER_DETECTED_ATTRIBUTES_JOB":
         return this.serverDetectedAttributesJobHandler.get();
      case "CONNECTIVITY_JOB":
         return this.connectivityJobHandler.get();
      case "APP_LIST_PROCESSOR_JOB":
         return this.appListProcessorJobHandler.get();
      // The key says ATTRIBUTE in the singular while the field is plural. The string must stay as
      // written.
      case "DEVICE_DETECTED_ATTRIBUTE_JOB":
         return this.deviceDetectedAttributesJobHandler.get();
      case "LOAD_DEX_JOB":
         return this.loadDexJobHandler.get();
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
      // The doubled JOB is part of the key and must be passed exactly so.
      case "SCHEDULE_JOB_JOB":
         return this.scheduleJobHandler.get();
      // The word order of this key differs from the handler name: DATA_CLEAR, not CLEAR_DATA.
      case "DATA_CLEAR_JOB":
         return this.clearDataJobHandler.get();
      // Unknown types fall through to the warning below.
      default:
         break;
      }

      // The requested type is logged so an unmatched key can be traced. Callers must check for the
      // null result.
      LogFacade.logWarning("SdkJobHandlerFactory: createJobHandler - can find handler for type: " + type);
      return null;
   }

   public static final class Companion {
      private Companion() {
      }
   }
}
