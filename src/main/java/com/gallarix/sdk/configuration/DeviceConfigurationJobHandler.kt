/*
 * Fetches the device configuration from the server and stores it, then starts and schedules the
 * dependent downloads and message jobs. executeJob reads a retry counter from the job input and
 * runs the fetch. It returns SUCCESS when the fetch completes. Any exception notifies the local
 * server service and returns RETRY. On success, the steps run in a fixed order: compare the
 * interval, apply the configuration, notify the local server, activate the components, then
 * reschedule the daily configuration job.
 */
package com.gallarix.sdk.configuration

import android.content.Context
import com.gallarix.core.collections.MapCompat
import com.gallarix.core.common.jobs.IJobHandler
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.utils.Utils
import com.gallarix.core.components.jobs.dex.LoadDexScheduler
import com.gallarix.core.components.jobs.vpn.VpnJobDispatcher
import com.gallarix.core.configuration.DeviceConfigurationManager
import com.gallarix.core.configuration.VPNSettingsProvider
import com.gallarix.core.policy.OddYaraDownloadScheduler
import com.gallarix.core.policy.PolicyDownloadScheduler
import com.gallarix.core.retry_msg.EventMsgQueueJob
import com.gallarix.core.retry_msg.RetrySendMsgManager
import com.gallarix.core.server.LocalServerService
import com.gallarix.core.server.apis.IDeviceConfigurationClientApiMethod
import com.gallarix.core.shared.apis.DeviceConfigurationApi
import com.gallarix.sdk.config.model.DeviceConfiguration
import com.gallarix.sdk.settings.SdkConfigStore

internal class DeviceConfigurationJobHandler(
        private val persistenceManager: SdkConfigStore,
        private val deviceConfigurationClient: IDeviceConfigurationClientApiMethod,
        private val utils: Utils,
        private val vpnSettingsProvider: VPNSettingsProvider,
        private val localServerService: LocalServerService,
        private val deviceConfigurationManager: DeviceConfigurationManager,
        private val policyManager: PolicyDownloadScheduler,
        private val oddManager: OddYaraDownloadScheduler,
        private val statusUpdateManager: VpnJobDispatcher,
        private val retrySendMsgManager: RetrySendMsgManager,
        private val eventMsgManager: EventMsgQueueJob,
        private val loadDexManager: LoadDexScheduler
) : IJobHandler {

    companion object {
        const val RETRY_COUNT: String = "retry_count"
        const val JOB_HANDLER_TYPE: String = "DEVICE_CONFIGURATION_JOB"
    }

    /**
     * Used only for logging. It holds the count read from the latest input plus one, and
     * executeJob is synchronized around it.
     */
    private var retryCount: Int = 0

    @Synchronized
    override fun executeJob(inputData: Map<String, Any>, context: Context): IJobHandler.JobHandlerResult {

        return try {
            LogFacade.logInfo("Starting the DeviceConfigurationJob")

            // A missing key logs try 1, and retry_count=2 logs try 3. A value that is not an Int
            // throws ClassCastException, which the catch turns into RETRY.
            retryCount = MapCompat.getOrDefaultCompat(inputData, RETRY_COUNT, 0) as Int
            retryCount++
            LogFacade.logInfo("Running DeviceConfigurationService, try: $retryCount")

            runDeviceConfiguration()

            IJobHandler.JobHandlerResult.SUCCESS
        } catch (e: Exception) {
            LogFacade.logError("Failed to execute Device Configuration job.", e)
            localServerService.onDeviceConfigurationFailed()
            IJobHandler.JobHandlerResult.RETRY
        }
    }

    private fun runDeviceConfiguration() {
        val input = DeviceConfigurationApi.Input(utils.getHashedDeviceId())
        // The result is cast to DeviceConfiguration, so any other type throws and ends in RETRY.
        val deviceConfiguration = deviceConfigurationClient.clientSideInvoke(input, persistenceManager.getServerVersion()) as DeviceConfiguration

        // This is computed before applyConfiguration so that the comparison uses the interval
        // stored before this configuration is applied.
        val isConfigurationChanged = isConfigurationChanged(deviceConfiguration)
        val activeProviders = persistenceManager.applyConfiguration(deviceConfiguration)
        LogFacade.logInfo("device configuration are loaded.")
        // The active provider set returned by applyConfiguration is passed here and to
        // activateComponents.
        localServerService.onDeviceConfigurationReceived(needUpdateSubscription = false, activeDynamicTypes = activeProviders)

        activateComponents(activeProviders)

        // The changed-interval flag from before the apply is passed on to the daily rescheduling.
        deviceConfigurationManager.scheduleDaily(isConfigurationChanged)
    }

    private fun isConfigurationChanged(deviceConfiguration: DeviceConfiguration): Boolean =
            persistenceManager.getDynamicConfigurationInterval() != deviceConfiguration.getDynamicConfigurationInterval()


    private fun activateComponents(activeProviders: HashSet<String>) {
        LogFacade.logVerbose("activating components")

        // The components flag is stored before the downloads start. Policy uses downloadPolicyNow
        // when a download is flagged pending, otherwise downloadNow. Dex loading and the other
        // immediate download come next. Then both daily download schedules use the active provider
        // set, and both message jobs are scheduled hourly.
        persistenceManager.setComponentsActivated(true)
        if (persistenceManager.isPolicyDownloadPending()) {
            policyManager.downloadPolicyNow()
        } else {
            policyManager.downloadNow()
        }
        loadDexManager.loadDex("DeviceConfigurationJobHandler")
        oddManager.downloadNow()

        policyManager.scheduleDailyDownload(activeProviders)
        oddManager.scheduleDailyDownload(activeProviders)

        retrySendMsgManager.scheduleHourly()
        eventMsgManager.scheduleHourly()
    }

    override fun getJobHandlerType(): String = JOB_HANDLER_TYPE

}
