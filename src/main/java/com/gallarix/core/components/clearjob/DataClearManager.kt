/*
 * Runs clear() on four AppManagerComponent instances passed to the constructor, and queues a
 * "DATA_CLEAR_JOB" one day out. A clear() failure is caught, logged and does not stop the
 * remaining components. scheduleClear only queues the job; nothing here links that job to
 * clearAll.
 */
package com.gallarix.core.components.clearjob

import com.vpn.utils.VpnUtils
import com.gallarix.core.app_manager.ApkBackupManager
import com.gallarix.core.app_manager.AppListManager
import com.gallarix.core.common.jobs.IJobEnqueue
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.mitm.ArpPoisonChecker
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * This class is responsible for clearing all modules local data
 */
class DataClearManager(private val jobEnqueue: IJobEnqueue,
                       appList: AppListManager,
                       vpnUtils: VpnUtils,
                       arpMonitor: ArpPoisonChecker,
                       apkBackupManager: ApkBackupManager) {

    /**
     * The constructor parameters are kept only in this list, and the order they are added is the
     * order clearAll clears them.
     */
    private val clearables = ArrayList<AppManagerComponent>().apply {
        add(appList)
        add(vpnUtils)
        add(arpMonitor)
        add(apkBackupManager)
    }

    fun clearAll() {
        LogFacade.logInfo("Executing clear jobs")
        clearables.forEach {
            // The try sits inside the loop, so an exception from one component is logged and the
            // next components are still cleared.
            try {
                it.clear()
            } catch (e: Exception) {
                LogFacade.logError("Error while clearing data", e)
            }
        }
    }

    fun scheduleClear() {
        LogFacade.logInfo("Scheduling clear jobs")
        // The job gets null input data and runs after TimeUnit.DAYS.toMillis(1), which is
        // 86,400,000 ms.
        jobEnqueue.schedule(TimeUnit.DAYS.toMillis(1), "DATA_CLEAR_JOB", null)

    }
}
