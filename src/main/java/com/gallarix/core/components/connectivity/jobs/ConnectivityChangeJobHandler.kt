/*
 * Reacts to a connectivity-change job by comparing the active network with the network type saved
 * by the previous run, then starts follow-up work. executeJob loads the saved type into
 * lastNetworkType. handleNetworkChange compares the current network against that field before
 * executeJob overwrites it, so the order of those calls matters. A changed type notifies the
 * server and restarts queued message sending. Leaving the disconnected marker restarts sending
 * again and tells the local server. Wi-Fi turns mitigation scanning on, and anything else except
 * an unchanged mobile type turns it off. The resulting type is written back to settings at the end
 * of each successful run.
 */
package com.gallarix.core.components.connectivity.jobs

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.gallarix.core.common.jobs.IJobEnqueue
import com.gallarix.core.common.jobs.IJobHandler
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.preferences.DeviceSettings
import com.gallarix.core.common.utils.NetworkUtils
import com.gallarix.core.common.utils.Utils
import com.gallarix.core.mitm.MitmScheduler
import com.gallarix.core.retry_msg.EventMsgQueueJob
import com.gallarix.core.retry_msg.RetrySendMsgManager
import com.gallarix.core.server.LocalServerService
import com.gallarix.core.status.ConnectivityUpdateManager

class ConnectivityChangeJobHandler(private val utils: Utils,
                                   private val persistenceManager: DeviceSettings,
                                   private val networkUtils: NetworkUtils,
                                   private val connectivityManager: ConnectivityManager,
                                   private val wifiMitmManager: MitmScheduler,
                                   private val retrySendMsgManager: RetrySendMsgManager,
                                   private val eventMsgManager: EventMsgQueueJob,
                                   private val connectivityUpdateManager: ConnectivityUpdateManager,
                                   private val jobEnqueue: IJobEnqueue,
                                   private val localServerService: LocalServerService) : IJobHandler {
    override fun getJobHandlerType(): String {
        return CONNECTIVITY_CHANGE_JOB
    }

    /**
     * Shared by executeJob and handleNetworkChange within one run; the initial -1 is replaced by
     * the saved value at the start of every run, so nothing carries over in memory between runs.
     */
    private var lastNetworkType: Int = -1

    override fun executeJob(inputData: Map<String, Any>, context: Context): IJobHandler.JobHandlerResult {
        try {
            LogFacade.logInfo("ConnectivityChangeJobHandler: executeJob start")
            val networkInfo = activeNetworkInfo
            lastNetworkType = this.persistenceManager.lastNetwork
            LogFacade.logInfo("last_network = " + utils.networkTypeToString(lastNetworkType) + ", value: " + this.lastNetworkType)

            if (networkInfo == null) {
                LogFacade.logInfo(" Current state: Not connected to wifi or 3G")
                // TYPE_DUMMY marks the disconnected state
                lastNetworkType = ConnectivityManager.TYPE_DUMMY

                // With no active network, mitigation stops and the marker is saved, so the next
                // connected run takes the handleDisconnect path.
                setWifiMitigation(false)
            } else {
                val currentNetworkType = networkInfo.type
                LogFacade.logInfo("connected now to type =  " + currentNetworkType + "  subtype " + networkInfo.subtypeName + " and " + networkInfo)

                val isConnected = networkInfo.isConnected
                LogFacade.logInfo("networkInfo.isConnected() == $isConnected")

                // When info exists but isConnected is false, lastNetworkType keeps the saved value
                // and is written back unchanged, so the next run still compares against the last
                // connected type.
                if (isConnected) {
                    // Both calls read the previous type, so they must run before the field is
                    // overwritten. Example: saved TYPE_DUMMY, now Wi-Fi: handleNetworkChange
                    // notifies the server, starts sending and enables scanning, then
                    // handleDisconnect starts the event job again.
                    handleNetworkChange(networkInfo)
                    handleDisconnect(lastNetworkType)
                    lastNetworkType = currentNetworkType

                    networkUtils.updateConnectionChange()
                }
            }

            persistenceManager.setLastNetwork(lastNetworkType)
        } catch (e: Exception) {
            // Any exception, including one from the settings write, skips the save and returns
            // FAILURE without logging.
            return IJobHandler.JobHandlerResult.FAILURE
        }
        return IJobHandler.JobHandlerResult.SUCCESS
    }

    private fun handleDisconnect(lastNetworkType: Int) {
        // Only a move out of the disconnected marker reaches this branch; here the event job is
        // started with an extra 30 * 1000 argument that the call in runIfConnected lacks.
        if (lastNetworkType == ConnectivityManager.TYPE_DUMMY) {
            LogFacade.logInfo("updateServerAfterDisconnectState startRetrySendMsg")

            eventMsgManager.startJob(CLASS_NAME, 30 * 1000L, false)
            retrySendMsgManager.startRetrySendMsg(CLASS_NAME)

            localServerService.onConnectedToWifi()
        }
    }

    private fun handleNetworkChange(networkInfo: NetworkInfo) {
        LogFacade.logInfo("connected now to  $networkInfo")
        // updating the server with status if the network has really changed
        if (networkInfo.type != lastNetworkType) {
            LogFacade.logInfo("[NetworkStateService]: Updating server with new connectivity change")
            connectivityUpdateManager.notifyConnectivityChange(networkInfo)
            runIfConnected()
        } else {
            LogFacade.logInfo("Not updating the server, we have the same connection")
        }
        val networkType = networkInfo.type
        // skip the rest of the logic as we are the same conn type, do not turn on or off MITM
        if (networkType == lastNetworkType && (networkType == ConnectivityManager.TYPE_MOBILE
                        || networkType == ConnectivityManager.TYPE_MOBILE_DUN
                        || networkType == ConnectivityManager.TYPE_MOBILE_HIPRI
                        || networkType == ConnectivityManager.TYPE_MOBILE_MMS
                        || networkType == ConnectivityManager.TYPE_MOBILE_SUPL)) {
            return
        }
        // Example: saved TYPE_WIFI and current TYPE_WIFI still reach here, so each Wi-Fi run scans
        // again and re-saves the gateway. A switch from TYPE_MOBILE to TYPE_MOBILE_HIPRI is not
        // caught by the return above and disables mitigation.
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            setWifiMitigation(true)

            // The gateway IP is saved only on this Wi-Fi path.
            persistenceManager.setLastWifiDefaultGatewayIp(utils.defaultGatewayIP)
        } else {
            setWifiMitigation(false)
        }
    }

    /**
     * Called with false both when no network is active and when a non-Wi-Fi network is connected.
     */
    private fun setWifiMitigation(enable: Boolean) {
        if (enable) {
            LogFacade.logInfo("Enabling wifi mitigation actions")
            wifiMitmManager.scan(false)
        } else {
            LogFacade.logInfo("Disabling wifi mitigation actions.")
            wifiMitmManager.stopOnWifiLost()
        }
    }

    /**
     * Read from ConnectivityManager on every access; null means no active network.
     */
    private val activeNetworkInfo: NetworkInfo?
        get() {
            return connectivityManager.activeNetworkInfo
        }

    /**
     * Runs only when the connection type differs from the saved one. The app list job is skipped
     * when Utils.isSDKLibrary() is true, and otherwise is appended with this class's name as
     * service_caller.
     */
    private fun runIfConnected() {
        LogFacade.logInfo("runIfConnected startRetrySendMsg")
        eventMsgManager.startJob(CLASS_NAME, false)
        retrySendMsgManager.startRetrySendMsg(CLASS_NAME)

        if (!Utils.isSDKLibrary()) {
            LogFacade.logInfo("executing APP_LIST_PROCESSOR_JOB after connection change")
            val inputData = HashMap<String, Any>().apply {
                put("service_caller", CLASS_NAME)
            }

            jobEnqueue.startJob("APP_LIST_PROCESSOR_JOB", IJobEnqueue.JobHandlerPolicy.APPEND, inputData)
        }
    }

    companion object {
        const val CONNECTIVITY_CHANGE_JOB = "CONNECTIVITY_CHANGE_JOB"
        private const val CLASS_NAME = "ConnectivityChangeJob"
    }
}
