package com.gallarix.core.components.jobs.scan

import android.content.Context
import com.gallarix.core.collections.MapCompat
import com.gallarix.core.common.jobs.IJobHandler
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.preferences.DeviceSettings
import com.gallarix.core.sms.SMSProcessor

class SmsJobHandler(private val mSMSProcessor: SMSProcessor, private val mPersistenceManager: DeviceSettings) : IJobHandler {

    override fun getJobHandlerType(): String = JOB_HANDLER_TYPE

    /**
     * Calls on one instance run one at a time, so only one check-then-scan sequence runs at once.
     */
    @Synchronized
    override fun executeJob(inputData: Map<String, Any>, context: Context): IJobHandler.JobHandlerResult {

        val smsScan: Boolean = MapCompat.getOrDefaultCompat(inputData, SCAN_SMS_MESSAGES, false) as Boolean
        val periodicScan: Boolean = MapCompat.getOrDefaultCompat(inputData, PERIODIC_SCAN_SMS_MESSAGES, false) as Boolean

        LogFacade.logInfo("SMSJobHandler: executeJob [smsScan = $smsScan] [periodicScan = $periodicScan]")

        // If the scan flag is absent or false, nothing runs and the job still reports SUCCESS.
        if (smsScan) {
            // Only periodic requests are throttled. A non-periodic request always scans.
            if (periodicScan && !shouldRunPeriodic()) {
                LogFacade.logInfo("SMSJobHandler: executeJob: periodic scan - already scan in the interval - skip")
            } else {
                mSMSProcessor.processSMS(periodicScan)
            }
        }
        return IJobHandler.JobHandlerResult.SUCCESS
    }

    private fun shouldRunPeriodic(): Boolean {

        // The throttle uses the device-detected-attributes interval setting.
        val periodicTimeInterval = mPersistenceManager.getScanDeviceDetectedAttributesInterval()
        val currentTime: Long = System.currentTimeMillis()
        val lastSMSScanTime = mPersistenceManager.getSmsPeriodicScanTime()

        // A stored time of zero or less counts as never scanned. For example, with an interval of
        // 3600000 and a last scan 1000000 ms ago, the run is skipped.
        if (lastSMSScanTime > 0) {

            val timeFromLastScan = currentTime - lastSMSScanTime
            if (timeFromLastScan < periodicTimeInterval) {
                LogFacade.logInfo("SMSJobHandler: shouldRunPeriodic - false [timeFromLastScan = $timeFromLastScan] [periodicTimeInterval = $periodicTimeInterval]")
                return false
            }
        }
        return true
    }

    companion object {

        private const val SCAN_SMS_MESSAGES = "SCAN_SMS_MESSAGES"
        private const val PERIODIC_SCAN_SMS_MESSAGES = "PERIODIC_SCAN_SMS_MESSAGES"
        
        const val JOB_HANDLER_TYPE = "SMS_JOB"

        /**
         * These keys must match the ones read in executeJob.
         */
        fun createInputData(dataScan: Boolean, periodicScan: Boolean): Map<String, Any> {
            return mapOf(
                    SCAN_SMS_MESSAGES to dataScan,
                    PERIODIC_SCAN_SMS_MESSAGES to periodicScan
            )
        }
    }
}
