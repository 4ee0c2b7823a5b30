package com.gallarix.core.components.jobs.fastanalysis

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.gallarix.core.app_manager.AppRecord
import com.gallarix.core.common.json.DateAdapter
import com.gallarix.core.common.jobs.IJobHandler
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.utils.IUtils
import com.gallarix.core.components.packages.PackageHandler
import com.gallarix.core.exceptions.NetworkConnectException
import com.gallarix.core.collections.MapCompat
import com.gallarix.core.policy.PolicyApiHandler
import com.gallarix.core.retry_msg.RetrySendMsgHandlerFactory
import com.gallarix.core.retry_msg.types.RetryMsgType
import com.gallarix.core.retry_msg.impl.ThreatListRetrySendMsgHandler
import com.gallarix.core.shared.model.AppBasicInfo
import com.gallarix.core.shared.model.AppThreatFactorsDetails
import org.apache.commons.collections4.CollectionUtils
import java.util.Date
import com.google.gson.reflect.TypeToken

/**
 * A job handler executed to trigger fast analysis for the given apps
 */
class FastAnalysisJobHandler(private val retryFactory: RetrySendMsgHandlerFactory,
                             private val fastAnalysisTracker: PackageHandler,
                             private val utils: IUtils,
                             private val policyApiHandler: PolicyApiHandler) : IJobHandler {

    companion object {

        /**
         * These keys link buildInputData to executeJob. Renaming either side silently drops that
         * input.
         */
        private const val ARG_APPS_FOR_SYNC_TASK = "SYNC_APPS"
        private const val ARG_IS_SINGLE_APP = "IS_SINGLE_APP"

        /**
         * This parser reads the job input, with DateAdapter registered so any Date field is parsed
         * through it.
         */
        private val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateAdapter()).create()

        fun buildInputData(appsForSync: List<AppRecord>): Map<String, String> {
            return mapOf(ARG_APPS_FOR_SYNC_TASK to Gson().toJson(appsForSync))
        }
    }

    /**
     * RETRY only follows NetworkConnectException and FAILURE follows any other exception. Missing
     * or empty input, like a completed sync, yields SUCCESS.
     */
    override fun executeJob(inputData: Map<String, Any>, context: Context): IJobHandler.JobHandlerResult {
        LogFacade.logInfo("FastAnalysisJobHandler: executeJob start")

        try {
            val appsJson = inputData[ARG_APPS_FOR_SYNC_TASK] as String?

            if (!TextUtils.isEmpty(appsJson)) {
                // The anonymous TypeToken subclass keeps List<AppRecord> at runtime, so Gson
                // builds AppRecord elements instead of generic maps.
                val appListType = object : TypeToken<List<AppRecord>>() {

                }

                val syncApps: List<AppRecord> = gson.fromJson(appsJson, appListType.type)

                if (CollectionUtils.isNotEmpty(syncApps)) {
                    LogFacade.logInfo("We have ${syncApps.size} apps to sync")
                    // A missing flag counts as false. buildInputData never sets it.
                    val isSingleApp = MapCompat.getOrDefaultCompat(inputData, ARG_IS_SINGLE_APP, false) as Boolean
                    syncWithDevicePolicy(syncApps, isSingleApp)
                }
            }
            return IJobHandler.JobHandlerResult.SUCCESS
        } catch (ne: NetworkConnectException) {
            LogFacade.logError("FastAnalysisJobHandler: executeJob: failed to sync apps due to network error", ne)
            return IJobHandler.JobHandlerResult.RETRY
        } catch (e: Exception) {
            LogFacade.logError("FastAnalysisJobHandler: executeJob: failed to sync apps", e)
            return IJobHandler.JobHandlerResult.FAILURE
        }
    }

    private fun syncWithDevicePolicy(syncApps: List<AppRecord>, isSingleApp: Boolean) {
        LogFacade.logInfo("FastAnalysisJobHandler: handleWithOnDevicePolicy: sync with device config threat factors")

        if (CollectionUtils.isEmpty(syncApps)) {
            LogFacade.logWarning("FastAnalysisJobHandler: handleWithOnDevicePolicy: Got empty list to sync")
            return
        }

        val threatFactorsDetails: MutableList<AppThreatFactorsDetails> = ArrayList()
        val appIdToAppRecord: MutableMap<String, AppRecord> = HashMap()

        // Apps whose threat factors come back null are skipped, so appIdToAppRecord holds only
        // apps that have an entry in threatFactorsDetails.
        for (app in syncApps) {
            val tf = syncThreatFactors(app.toAppBasicInfo())
            if (tf != null) {
                threatFactorsDetails.add(tf)
                appIdToAppRecord[app.appID] = app
            }
        }

        // With the single-app flag, only syncApps[0] is removed from fastAnalysisTracker.
        if (isSingleApp) {
            fastAnalysisTracker.hasPackage(syncApps[0].packageName)
            fastAnalysisTracker.removePackage(syncApps[0].packageName)
        }

        // The cast expects the THREAT_LIST handler to be a ThreatListRetrySendMsgHandler. Any
        // other type throws ClassCastException, which executeJob turns into FAILURE.
        val handler = retryFactory.getHandler(RetryMsgType.THREAT_LIST)
        (handler as ThreatListRetrySendMsgHandler).onSyncResults(threatFactorsDetails, appIdToAppRecord)

    }

    /**
     * A failed lookup while connected returns null, so other apps still sync. A failure while
     * offline becomes NetworkConnectException, which ends the whole job with RETRY.
     */
    private fun syncThreatFactors(app: AppBasicInfo): AppThreatFactorsDetails? {
        var factors: AppThreatFactorsDetails? = null
        try {
            factors = policyApiHandler.getThreatFactors(app)
        } catch (e: Exception) {
            LogFacade.logWarningWithThrowable("FastAnalysisJobHandler: syncThreatFactors: Error sync threat factors", e)
            if (!utils.isConnected()) {
                throw NetworkConnectException()
            }
        }

        return factors
    }

    override fun getJobHandlerType() = "FAST_ANALYSIS_JOB"
}
