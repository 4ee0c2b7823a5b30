package com.gallarix.core.components.work_manager.manager;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;

import androidx.work.Worker;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.service_manager.ApkBackupService;
import com.gallarix.core.common.service_manager.AppListProcessorService;
import com.gallarix.core.common.service_manager.ClearDataService;
import com.gallarix.core.common.service_manager.ConnectivityChangeService;
import com.gallarix.core.common.service_manager.ConnectivityService;
import com.gallarix.core.common.service_manager.DeviceConfigurationService;
import com.gallarix.core.common.service_manager.DeviceDetectedAttributesService;
import com.gallarix.core.common.service_manager.DeviceMsgQueueService;
import com.gallarix.core.common.service_manager.DevicePropertiesService;
import com.gallarix.core.common.service_manager.EventMsgQueueService;
import com.gallarix.core.common.service_manager.FastAnalysisService;
import com.gallarix.core.common.service_manager.LoadDexService;
import com.gallarix.core.common.service_manager.LogsUploaderService;
import com.gallarix.core.common.service_manager.ODDDownloadService;
import com.gallarix.core.common.service_manager.PolicyDownloadService;
import com.gallarix.core.common.service_manager.RetryMsgQueueService;
import com.gallarix.core.common.service_manager.RootDetectionService;
import com.gallarix.core.common.service_manager.ScanSMSService;
import com.gallarix.core.common.service_manager.ServerDetectedAttributesService;
import com.gallarix.core.common.service_manager.StatusUpdatesService;
import com.gallarix.core.common.service_manager.UploadSamplesService;
import com.gallarix.core.common.utils.ForegroundServiceUtils;
import com.gallarix.core.common.work_manager.manager.WorkManagerWrapper;
import com.gallarix.core.components.work_manager.worker.ApkBackupWorker;
import com.gallarix.core.components.work_manager.worker.AppListProcessorWorker;
import com.gallarix.core.components.work_manager.worker.ClearDataWorker;
import com.gallarix.core.components.work_manager.worker.ConnectivityChangeWorker;
import com.gallarix.core.components.work_manager.worker.ConnectivityWorker;
import com.gallarix.core.components.work_manager.worker.DeviceConfigurationWorker;
import com.gallarix.core.components.work_manager.worker.DeviceDetectedAttributesWorker;
import com.gallarix.core.components.work_manager.worker.DeviceMsgQueueWorker;
import com.gallarix.core.components.work_manager.worker.DevicePropertiesWorker;
import com.gallarix.core.components.work_manager.worker.EventMsgQueueWorker;
import com.gallarix.core.components.work_manager.worker.FastAnalysisWorker;
import com.gallarix.core.components.work_manager.worker.LoadDexWorker;
import com.gallarix.core.components.work_manager.worker.LogsUploaderWorker;
import com.gallarix.core.components.work_manager.worker.ODDDownloadWorker;
import com.gallarix.core.components.work_manager.worker.PolicyDownloadWorker;
import com.gallarix.core.components.work_manager.worker.RetryMsgQueueWorker;
import com.gallarix.core.components.work_manager.worker.RootDetectionWorker;
import com.gallarix.core.components.work_manager.worker.SMSObserverWorker;
import com.gallarix.core.components.work_manager.worker.SMSWorker;
import com.gallarix.core.components.work_manager.worker.ServerDetectedAttributesWorker;
import com.gallarix.core.components.work_manager.worker.StatusUpdatesWorker;
import com.gallarix.core.components.work_manager.worker.UploadSamplesWorker;

/**
 * Maps job type strings to the Service and Worker classes that run them. Both switches match
 * exactly and are case-sensitive, so a type must be spelled the same in both switches and by
 * callers; for example, DEVICE_DETECTED_ATTRIBUTE_JOB is singular.
 */
public class CoreWorkManagerWrapper extends WorkManagerWrapper {


    @SuppressWarnings("WeakerAccess")
    public CoreWorkManagerWrapper(Context context, DeviceSettings persistenceManager, AlarmManager alarmManager, ForegroundServiceUtils foregroundServiceUtils) {
        super(context, persistenceManager, alarmManager, foregroundServiceUtils);
    }

    /**
     * Returns null for any type not listed, so callers must handle null. A null type throws
     * NullPointerException, because switching on a null String does.
     */
    @Override
    public Class<? extends Service> getServiceClass(String type) {
        Class<? extends Service> serviceClass = null;
        switch (type) {
            case "DATA_CLEAR_JOB":
                serviceClass = ClearDataService.class;
                break;
            case "APP_LIST_PROCESSOR_JOB":
                serviceClass = AppListProcessorService.class;
                break;
            case "POLICY_DOWNLOAD_JOB":
                serviceClass = PolicyDownloadService.class;
                break;
            case "STATUS_UPDATES_JOB":
                serviceClass = StatusUpdatesService.class;
                break;
            // SMS_JOB maps to ScanSMSService here but to SMSWorker in getWorkerClass.
            case "SMS_JOB":
                serviceClass = ScanSMSService.class;
                break;
            case "EVENT_MSG_QUEUE_JOB":
                serviceClass = EventMsgQueueService.class;
                break;
            case "DEVICE_MSG_QUEUE_JOB":
                serviceClass = DeviceMsgQueueService.class;
                break;
            case "DEVICE_PROPERTIES_JOB":
                serviceClass = DevicePropertiesService.class;
                break;
            case "DEVICE_CONFIGURATION_JOB":
                serviceClass = DeviceConfigurationService.class;
                break;
            case "RETRY_MSG_QUEUE_JOB":
                serviceClass = RetryMsgQueueService.class;
                break;
            case "LOAD_DEX_JOB":
                serviceClass = LoadDexService.class;
                break;
            case "SERVER_DETECTED_ATTRIBUTES_JOB":
                serviceClass = ServerDetectedAttributesService.class;
                break;
            case "DEVICE_DETECTED_ATTRIBUTE_JOB":
                serviceClass = DeviceDetectedAttributesService.class;
                break;
            case "UPLOAD_SAMPLES_JOB":
                serviceClass = UploadSamplesService.class;
                break;
            case "APK_BACKUP_JOB":
                serviceClass = ApkBackupService.class;
                break;
            case "FAST_ANALYSIS_JOB":
                serviceClass = FastAnalysisService.class;
                break;
            case "ROOT_DETECTION_JOB":
                serviceClass = RootDetectionService.class;
                break;
            case "CONNECTIVITY_CHANGE_JOB":
                serviceClass = ConnectivityChangeService.class;
                break;
            case "CONNECTIVITY_JOB":
                serviceClass = ConnectivityService.class;
                break;
            case "LOGS_UPLOADER_JOB":
                serviceClass = LogsUploaderService.class;
                break;
            case "ODD_DOWNLOAD_JOB":
                serviceClass = ODDDownloadService.class;
                break;
            // An unknown type is only logged at debug level and yields null.
            default:
                LogFacade.logDebug("CoreWorkManagerWrapper getWorkerClass - can find worker for type: " + type);
                break;
        }
        return serviceClass;
    }

    /**
     * Returns null for unknown types, and a null type throws NullPointerException. This switch has
     * one more type than getServiceClass: SMS_OBSERVER_JOB has a worker but no service.
     */
    @Override
    public Class<? extends Worker> getWorkerClass(String type) {
        Class<? extends Worker> workerClass = null;
        switch (type) {
            case "DATA_CLEAR_JOB":
                workerClass = ClearDataWorker.class;
                break;
            case "APP_LIST_PROCESSOR_JOB":
                workerClass = AppListProcessorWorker.class;
                break;
            case "POLICY_DOWNLOAD_JOB":
                workerClass = PolicyDownloadWorker.class;
                break;
            case "STATUS_UPDATES_JOB":
                workerClass = StatusUpdatesWorker.class;
                break;
            case "SMS_JOB":
                workerClass = SMSWorker.class;
                break;
            // This type exists only here, so getServiceClass returns null for it.
            case "SMS_OBSERVER_JOB":
                workerClass = SMSObserverWorker.class;
                break;
            case "EVENT_MSG_QUEUE_JOB":
                workerClass = EventMsgQueueWorker.class;
                break;
            case "DEVICE_MSG_QUEUE_JOB":
                workerClass = DeviceMsgQueueWorker.class;
                break;
            case "DEVICE_PROPERTIES_JOB":
                workerClass = DevicePropertiesWorker.class;
                break;
            case "DEVICE_CONFIGURATION_JOB":
                workerClass = DeviceConfigurationWorker.class;
                break;
            case "RETRY_MSG_QUEUE_JOB":
                workerClass = RetryMsgQueueWorker.class;
                break;
            case "LOAD_DEX_JOB":
                workerClass = LoadDexWorker.class;
                break;
            case "SERVER_DETECTED_ATTRIBUTES_JOB":
                workerClass = ServerDetectedAttributesWorker.class;
                break;
            case "DEVICE_DETECTED_ATTRIBUTE_JOB":
                workerClass = DeviceDetectedAttributesWorker.class;
                break;
            case "UPLOAD_SAMPLES_JOB":
                workerClass = UploadSamplesWorker.class;
                break;
            case "APK_BACKUP_JOB":
                workerClass = ApkBackupWorker.class;
                break;
            case "FAST_ANALYSIS_JOB":
                workerClass = FastAnalysisWorker.class;
                break;
            case "ROOT_DETECTION_JOB":
                workerClass = RootDetectionWorker.class;
                break;
            case "CONNECTIVITY_CHANGE_JOB":
                workerClass = ConnectivityChangeWorker.class;
                break;
            case "CONNECTIVITY_JOB":
                workerClass = ConnectivityWorker.class;
                break;
            case "LOGS_UPLOADER_JOB":
                workerClass = LogsUploaderWorker.class;
                break;
            case "ODD_DOWNLOAD_JOB":
                workerClass = ODDDownloadWorker.class;
                break;
            // An unknown type is only logged, and null is returned. Adding a job type means adding
            // a case in both methods unless it is worker-only like SMS_OBSERVER_JOB.
            default:
                LogFacade.logDebug("CoreWorkManagerWrapper getWorkerClass - can find worker for type: " + type);
                break;
        }
        return workerClass;
    }
}
