package com.gallarix.core.components.jobs.appprocessing

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import com.gallarix.core.app_manager.AndroidAppsWrapper
import com.gallarix.core.app_manager.ApkBackupManager
import com.gallarix.core.app_manager.AppListManager
import com.gallarix.core.app_manager.AppRecord
import com.gallarix.core.app_manager.BulkModeTracker
import com.gallarix.core.common.jobs.IJobHandler
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.preferences.DeviceSettings
import com.gallarix.core.common.utils.INotificationHelperUtil
import com.gallarix.core.common.utils.Utils
import com.gallarix.core.dao.EventMsgDao
import com.gallarix.core.dao.RetryMsgDao
import com.gallarix.core.db.DatabaseHolder
import com.gallarix.core.collections.MapCompat
import com.gallarix.core.model.EventMsg
import com.gallarix.core.model.RetryMsg
import com.gallarix.core.retry_msg.EventMsgQueueJob
import com.gallarix.core.retry_msg.RetrySendMsgHandlerFactory
import com.gallarix.core.retry_msg.RetrySendMsgManager
import com.gallarix.core.retry_msg.types.EventType
import com.gallarix.core.retry_msg.types.RetryMsgType
import com.gallarix.core.shared.model.AppBasicInfo
import com.gallarix.core.status.StatusNotifier
import com.gallarix.core.status.StatusNotifier.StatusType
import org.apache.commons.collections4.CollectionUtils
import org.apache.commons.lang3.StringUtils

/**
 * Scans installed apps, queues FAST_ANALYSIS events and THREAT_LIST and APP_LIST retry messages,
 * and serves as the scan listener so each processed app reaches the notification.
 */
class AppListProcessorJobHandler(private val mAppList: AppListManager,
                                 private val mUtils: Utils,
                                 private val mWorkingManager: StatusNotifier,
                                 private val mPersistenceManager: DeviceSettings,
                                 private val mDatabaseHandler: DatabaseHolder,
                                 private val mRetrySendMsgManager: RetrySendMsgManager,
                                 private val mEventMsgManager: EventMsgQueueJob,
                                 private val mRetryFactory: RetrySendMsgHandlerFactory,
                                 private val mBulkDetector: BulkModeTracker,
                                 private val mApkBackupManager: ApkBackupManager,
                                 private val mNotificationHelperUtil: INotificationHelperUtil) : AppListManager.AppProcessListener, IJobHandler {

    companion object {
        private const val TAG = "AppListProcessorJobHandler"

        private const val ARG_PACKAGE_NAME_TASK = "ReceiverPackage"

        // used to indicate if fast analysis should be performed in register flow
        private const val ARG_PERFORM_FAST_ANALYSIS = "perform_fast_analysis"
        private const val ARG_IS_BULK = "is_bulk"
        private const val ARG_SERVICE_CALLER = "service_caller"

        private const val ARG_ACTION = "trigger_action"
        private const val ARG_APP_ID = "app_id"

        fun buildInputData(performFastAnalysis: Boolean, isBulk: Boolean, callerService: String, packageName: String? = null, action: String? = null, appId: String? = null): Map<String, Any> {
            val tasks = mutableMapOf<String, Any>()

            tasks[ARG_PERFORM_FAST_ANALYSIS] = performFastAnalysis
            tasks[ARG_IS_BULK] = isBulk
            tasks[ARG_SERVICE_CALLER] = callerService
            packageName?.let {
                tasks[ARG_PACKAGE_NAME_TASK] = packageName
            }
            action?.let {
                tasks[ARG_ACTION] = action
            }
            appId?.let {
                tasks[ARG_APP_ID] = appId
            }

            return tasks
        }
    }

    /**
     * This is called per scanned app when this handler is passed to scanPackage or getAppList.
     */
    override fun onAppProcessed(app: AppBasicInfo) {
        mNotificationHelperUtil.updateAppProcessingNotification(true, app)
    }

    /**
     * These are refetched from DatabaseHolder at the start of each executeJob. Reading them before
     * the first run throws UninitializedPropertyAccessException.
     */
    private lateinit var mEventMsgDao: EventMsgDao
    private lateinit var mRetryMsgDao: RetryMsgDao

    /**
     * Synchronized because the DAO fields are reassigned per run. Status reports and the default
     * notification are restored after handleInstalled, which catches exceptions from its main
     * body.
     */
    @Synchronized override fun executeJob(inputData: Map<String, Any>, context: Context): IJobHandler.JobHandlerResult {
        mEventMsgDao = mDatabaseHandler.eventMsgDao
        mRetryMsgDao = mDatabaseHandler.retryMsgDao
        mNotificationHelperUtil.updateAppProcessingNotification(false, null)
        mWorkingManager.reportWithDetail(StatusType.General, "")
        mWorkingManager.reportWithDetail(StatusType.ProcessApps, "")

        val res = handleInstalled(inputData)
        mWorkingManager.report(StatusType.Malware)
        mWorkingManager.report(StatusType.ProcessApps)

        mNotificationHelperUtil.showDefaultNotification()
        return res
    }

    private fun handleInstalled(inputData: Map<String, Any>): IJobHandler.JobHandlerResult {

        val isBulk = MapCompat.getOrDefaultCompat(inputData, ARG_IS_BULK, false) as Boolean
        val serviceCaller = MapCompat.getOrDefaultCompat(inputData, ARG_SERVICE_CALLER, "") as String
        LogFacade.logInfo("$TAG: handleInstalled: Called by $serviceCaller, Is bulk: $isBulk")
        // A bulk job ends bulk mode first so the next check lets it through. A non-bulk job
        // arriving during bulk mode returns SUCCESS without processing.
        if (isBulk) {
            mBulkDetector.endBulkMode()
        }

        if (!isBulk && mBulkDetector.isBulkMode()) {
            LogFacade.logInfo("$TAG: handleInstalled: Will not process in bulk mode")
            return IJobHandler.JobHandlerResult.SUCCESS
        }

        try {
            val isConnected = mUtils.isConnected(false)
            var packageName: String? = inputData[ARG_PACKAGE_NAME_TASK] as String?
            val appId: String? = inputData[ARG_APP_ID] as String?

            LogFacade.logVerbose("$TAG: handleInstalled: package:", packageName)

            // handle retriggering FAST_ANALYSIS on threat factor changes
            if (StringUtils.isNotEmpty(appId)) {
                // An app id re-queues FAST_ANALYSIS for a known app. An unknown id ends as SUCCESS
                // because there is nothing to analyse.
                val reqApk: AppRecord? = mAppList.findApkByAppId(appId)

                if (reqApk == null) {
                    LogFacade.logInfo("$TAG: handleInstalled: Can't find for TF_CHANGE app: $appId")
                    return IJobHandler.JobHandlerResult.SUCCESS
                }
                val tfWrapper = AndroidAppsWrapper(reqApk)
                val tfWrapperJson = Gson().toJson(tfWrapper)

                val eventMsg = EventMsg(EventType.FAST_ANALYSIS.name, tfWrapperJson, 1, DateTime(DateTimeZone.UTC).plusHours(12).millis, 100)
                mEventMsgDao.insert(eventMsg)
                LogFacade.logInfo("$TAG: handleInstalled: Saved FAST_ANALYSIS_JOB message for TF_CHANGE")

                mEventMsgManager.startJob(TAG, 0, isConnected.not())
                // Clearing packageName skips the single-app scan below and makes getAppList run
                // without a package.
                packageName = null  // don't re-scan pkg
            }

            // handle scanning single new app
            if (StringUtils.isNotEmpty(packageName)) {
                val apkRecord = mAppList.processInstalledApp(this, packageName)
                if (apkRecord != null) {
                    val androidAppsWrapper = AndroidAppsWrapper(apkRecord)
                    val action = MapCompat.getOrDefaultCompat(inputData, ARG_ACTION, "") as String
                    androidAppsWrapper.newInstall = Intent.ACTION_PACKAGE_ADDED == action
                    // Offline, the THREAT_LIST handler receives the app at once with offline =
                    // true. The flag is then reset so the queued FAST_ANALYSIS event carries
                    // offline = false.
                    if (!isConnected) {
                        androidAppsWrapper.offline = true
                        val appListAsString = Gson().toJson(androidAppsWrapper)
                        val retryMsg = RetryMsg("", RetryMsgType.THREAT_LIST.name, "", appListAsString, "", 1, DateTime(DateTimeZone.UTC).millis, true)

                        val handler = mRetryFactory.getHandler(RetryMsgType.THREAT_LIST)
                        LogFacade.logInfo("we are in offline mode, calling threatListHandler handleMsg method")
                        handler?.handleMsg(retryMsg)
                    }
                    androidAppsWrapper.offline = false
                    val appListAsString = Gson().toJson(androidAppsWrapper)

                    val eventMsg = EventMsg(EventType.FAST_ANALYSIS.name, appListAsString, 1, DateTime(DateTimeZone.UTC).plusHours(12).millis, 100)
                    mEventMsgDao.insert(eventMsg)
                    LogFacade.logInfo("Saved FAST_ANALYSIS_JOB message for fast analysis new installed app")

                    mEventMsgManager.startJob(TAG, 0, isConnected.not())
                }
            }

            // The full list is rebuilt and queued even after a single-app scan.
            val androidAppsWrapper = mAppList.scanInstalledApps(this, packageName)
            val performFastAnalysis = MapCompat.getOrDefaultCompat(inputData, ARG_PERFORM_FAST_ANALYSIS, false) as Boolean
            LogFacade.logInfo("[registrationFlow: $performFastAnalysis]")

            val appList = androidAppsWrapper.appList

            LogFacade.logVerbose("AppList size:", appList.size)

            // Set registrationFlow before serialising, since that JSON is what gets backed up,
            // queued and saved.
            androidAppsWrapper.registrationFlow = performFastAnalysis
            val appsListAsString = Gson().toJson(androidAppsWrapper)

            mApkBackupManager.backupAppList(appsListAsString)
            // Add item to retry queue
            val retryMsg = RetryMsg("", RetryMsgType.THREAT_LIST.name, "", appsListAsString, "", 1, DateTime(DateTimeZone.UTC).plusDays(3).millis, true)
            mRetryMsgDao.update(retryMsg)
            LogFacade.logInfo("Saved THREAT_LIST message")

            // Persist data
            mPersistenceManager.appListFullScanTime = System.currentTimeMillis()
            // This reuses the JSON built above, so the APP_LIST message carries the same content
            // as the THREAT_LIST message.
            saveAppList(appList, appsListAsString)

            // Start Retry refresh Job
            LogFacade.logInfo("startRetrySendMsg")
            // Started after both messages are stored, so the retry job can pick them up.
            mRetrySendMsgManager.startRetrySendMsg(TAG)

            // check for offline call
            if (!isConnected && StringUtils.isEmpty(packageName)) {
                androidAppsWrapper.offline = true
                val offlineMsg = RetryMsg("", RetryMsgType.THREAT_LIST.name, "", Gson().toJson(androidAppsWrapper), "", 1, DateTime(DateTimeZone.UTC).plusDays(3).millis, true)
                val handler = mRetryFactory.getHandler(RetryMsgType.THREAT_LIST)
                LogFacade.logInfo("$TAG: handleInstalled: we are in offline mode, calling threatListHandler handleMsg method")
                handler.handleMsg(offlineMsg)
            }

            LogFacade.logInfo("$TAG: handleInstalled finished")
            return IJobHandler.JobHandlerResult.SUCCESS
        } catch (e: Exception) {
            LogFacade.logError("$TAG: handleInstalled: Failed to upload app list", e)
        }

        // Any exception in the main body returns RETRY, unlike the other job handlers, which
        // return FAILURE.
        return IJobHandler.JobHandlerResult.RETRY
    }

    /**
     * Stores the app list in storage
     *
     * @param installedApplicationsList the list of applications to store
     * @param installedApplicationListJson JSON representation of the app list as string, should already exist calculated
     */
    private fun saveAppList(installedApplicationsList: List<AppRecord>, installedApplicationListJson: String) {
        // The last scanned list is saved on both paths, before deciding whether to send.
        mAppList.saveLastScannedList(installedApplicationsList)
        // SDK builds that must not send the app list store it locally only. Otherwise APP_LIST is
        // queued, and the scan timestamp updated, only when shouldSendAppList allows.
        if (Utils.isSDKLibrary() && !mPersistenceManager.shouldSdkSendAppList()) {
            if (CollectionUtils.isNotEmpty(installedApplicationsList)) {
                mAppList.saveApkList(installedApplicationsList, false)
            }
        } else {

            // Check if app list should be sent
            if (mAppList.shouldSendAppList(installedApplicationsList)) {
                val retryMsg = RetryMsg("", RetryMsgType.APP_LIST.name, "", installedApplicationListJson, "", 1, DateTime(DateTimeZone.UTC).plusDays(3).millis, true)
                mRetryMsgDao.update(retryMsg)

                // Update app list scan time
                mPersistenceManager.appListScanTimestamp = System.currentTimeMillis()
            }
        }
    }

    override fun getJobHandlerType() = "APP_LIST_PROCESSOR_JOB"

}
