package com.gallarix.core.components.jobs.appprocessing

import android.content.Context
import com.gallarix.core.app_manager.AppListManager
import com.gallarix.core.app_manager.AppRecord
import com.gallarix.core.app_manager.ApkBackupManager
import com.gallarix.core.common.jobs.IJobHandler
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.collections.MapCompat
import com.gallarix.core.json.JsonConverter
import org.apache.commons.lang3.StringUtils

class ApkBackupJobHandler (private val mAppList: AppListManager,
                           private val mApkBackupManager: ApkBackupManager,
                           private val mGsonUtils: JsonConverter) : IJobHandler {

    companion object {
        private const val ARG_PACKAGE_NAME_TASK = "ApkBackupJobHandler.package.name"
        private const val ARG_APP_LIST_TASK = "ApkBackupJobHandler.applist"

        /**
         * Null arguments are left out of the map, so executeJob reads them as empty strings.
         */
        fun buildInputData(packageName: String?, appListJson: String?): Map<String, Any> {
            val map = mutableMapOf<String, Any>()
            packageName?.let {
                map[ARG_PACKAGE_NAME_TASK] = packageName
            }
            appListJson?.let {
                map[ARG_APP_LIST_TASK] = appListJson
            }
            return map
        }
    }

    /**
     * Synchronized so two runs cannot expire and back up APKs at the same time.
     */
    @Synchronized override fun executeJob(inputData: Map<String, Any>, context: Context): IJobHandler.JobHandlerResult {

        try {
            // Expired APKs are removed first, so the pending-upload check sees only what remains.
            mApkBackupManager.removeExpiredApks()
            // Check if we should backup anything
            if (!mApkBackupManager.hasPendingUploads()) {
                LogFacade.logInfo("Can't backup apks")
                return IJobHandler.JobHandlerResult.SUCCESS
            }

            var appsListToBackup : List<AppRecord>? = null

            val packageName = MapCompat.getOrDefaultCompat(inputData, ARG_PACKAGE_NAME_TASK, "") as String
            // StringUtils.isBlank(packageName) chooses between the serialized app list and a fresh scan of one
            // package.
            if (StringUtils.isBlank(packageName)) {
                val appListWrapperJson = MapCompat.getOrDefaultCompat(inputData, ARG_APP_LIST_TASK, "") as String
                appsListToBackup = mGsonUtils.parseAppsWrapper(appListWrapperJson).appList
            } else {
                val record = mAppList.processInstalledApp(null, packageName)
                // If the scan finds nothing, backupApps receives null.
                if (record != null) {
                    appsListToBackup = arrayListOf(record)
                }
            }

            // Backup the apps
            mApkBackupManager.backupApps(appsListToBackup)

            return IJobHandler.JobHandlerResult.SUCCESS
        } catch (e: Exception) {
            // Any exception, including a bad app list JSON, ends in FAILURE, never RETRY.
            LogFacade.logError("Error while trying to backup apk", e)
        }
        return IJobHandler.JobHandlerResult.FAILURE
    }

    override fun getJobHandlerType() = "APK_BACKUP_JOB"
}
