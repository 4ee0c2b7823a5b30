package com.gallarix.core.sms

import android.content.Context
import com.gallarix.core.common.jobs.IJobEnqueue
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.preferences.DeviceSettings
import com.gallarix.core.common.utils.ApiProxy
import com.gallarix.core.common.utils.DeviceDetectedAttributesUtils
import com.gallarix.core.components.jobs.scan.SmsJobHandler
import com.gallarix.core.dao.RetryMsgDao
import com.gallarix.core.devicereport.DevicePropertiesScheduler
import com.gallarix.core.json.JsonConverter
import com.gallarix.core.model.RetryMsg
import com.gallarix.core.retry_msg.RetryJobScheduler
import com.gallarix.core.retry_msg.RetrySendMsgManager
import com.gallarix.core.retry_msg.types.RetryMsgType
import com.gallarix.core.status.StatusNotifier
import org.apache.commons.collections4.CollectionUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class SMSObserverManager(
    private val mContext: Context,
    private val mPersistenceManager: DeviceSettings,
    private val mAttributesUtils: DeviceDetectedAttributesUtils,
    private val mRetryMsgDao: RetryMsgDao,
    private val mRetrySendMsgManager: RetrySendMsgManager,
    private val mGsonUtils: JsonConverter,
    private val mDeviceInfoManager: DevicePropertiesScheduler,
    private val mWorkingIndicatorManager: StatusNotifier,
    private val mJobEnqueue: IJobEnqueue) {

    companion object

    /**
     * Returns whether an SMS phishing registration is pending.
     * If it is, the SMS phishing data cleared state is reset.
     */
    private fun consumePendingRegistration(): Boolean {
        // Reading the pending flag has a side effect: when it is true, the cleared flag is reset,
        // so a later stopObserving calls the service to clear the SMS phishing data again.
        val pendingRegister = mPersistenceManager.isSmsPhishingRegisterPending
        if (pendingRegister) {
            mPersistenceManager.isSmsPhishingDataCleared = false
        }
        return pendingRegister
    }

    /**
     * Starts observing SMS changes
     * only if there is a pending registration
     */
    fun startObserving() {
        consumePendingRegistration()
        val shouldRegister = consumePendingRegistration()
        if (shouldRegister) {
            ApiProxy.startSMSObserving(mContext, mJobEnqueue)
        }
    }

    /**
     * Registers or unregisters the SMS phishing observer
     * according to the pending registration state
     */
    fun registerListener() {
        // Any failure while starting or stopping is logged and swallowed, so callers never see an
        // exception from here.
        try {
            val shouldRegister: Boolean = consumePendingRegistration()
            LogFacade.logInfo("SMSObserverManager: registerListener: ${if (shouldRegister) "" else "Un"}Registered SMSObserver")

            // If we need to register we start observing,
            // if not we stop observing the SMS data changes
            if (shouldRegister) {
                startObserving()
            } else {
                // Passes true so the clearing report runs with persistData set.
                stopObserving(true)
            }
        } catch (ex: Exception) {
            LogFacade.logError("SMSObserverManager: registerListener: Failed to register sms phishing listener", ex)
        }
    }

    /**
     * Stops observing SMS changes and, unless the SMS phishing data
     * is already marked as cleared, calls the service to clear it
     */
    fun stopObserving(persistData: Boolean) {
        LogFacade.logInfo("SMSObserverManager: stopObserving: Stopping SMSObserver")
        // The observer is always cancelled, even when the data is already marked as cleared and no
        // report is sent.
        ApiProxy.cancelSMSObserving(mContext, mJobEnqueue)

        // Only if the sms phishing data is not marked as cleared
        if (!mPersistenceManager.isSmsPhishingDataCleared) {
            // we do not send any extra data just the state
            LogFacade.logInfo("SMSObserverManager: stopObserving: calling service to clear sms phishing data")
            mDeviceInfoManager.runDetectedAttributesReporting(0, false, persistData, false)
        }
    }

    fun handleSMSChanges(retrievedSmsMap: MutableMap<SmsId, SmsMessage>?,
                         isPeriodicScan: Boolean, latestMessageReceivedTime: Long,
                         deletedMessages: List<SmsMessage>,
                         allInsertedAsMap: Map<SmsId, SmsMessage>) {
        try {
            // builds a map of the actual SMS to send to backend
            var smsToSendMap = HashMap<SmsId, SmsMessage>()

            val countOfDbMessages = mAttributesUtils.countByType("SMS_PHISHING")
            LogFacade.logVerbose("SMSObserverManager: handleSMSChanges: DB count", countOfDbMessages)
            LogFacade.logInfo("SMSObserverManager: handleSMSChanges: periodic scan: $isPeriodicScan")

            // No SMS attributes in our DB, so all retrieved messages are handled as new
            if (countOfDbMessages == 0) {
                retrievedSmsMap?.let {
                    LogFacade.logInfo("SMSObserverManager: handleSMSChanges: Since our DB is empty, we found new received SMS messages with links: ${it.size}")
                    handleNewAndDeletedMessages(it, null, isPeriodicScan)
                }
                mPersistenceManager.setLastSmsMessageReceivedTime(latestMessageReceivedTime)
                return
            }

            // allSmsFromDb will be the base which we compare the database map to retrievedSmsMap
            var allSmsFromDb: Map<SmsId, SmsMessage> = hashMapOf()

            // If periodic scan, we reset the allSmsFromDb from DB with only the messages of the periodic scan period
            val periodicScanPeriod = mPersistenceManager.getPeriodicScanSmsHistoryTimePeriod()
            // Narrows the comparison base to INSERTED records dated after now minus the period.
            // With a 7 day period, a retrieved message older than that is missing from the base
            // and is sent again.
            if (isPeriodicScan && periodicScanPeriod > 0) {
                val dateRangeMillis = System.currentTimeMillis() - periodicScanPeriod

                allSmsFromDb = mAttributesUtils.findAllSMSAttributesAsMapByStateAndDateRange("INSERTED", dateRangeMillis)

                // Add all the SMSs that have threats attached to them
                val smsFromDbWithThreatsMap = mAttributesUtils.findAllSMSAttributesAsMapByState("INSERTED")
                val smsWithThreats = smsFromDbWithThreatsMap.keys
                for (smsidWrapper in smsWithThreats) {
                    val value = smsFromDbWithThreatsMap[smsidWrapper]
                    // These records are added without checking the date range, so a periodic scan
                    // also re-sends INSERTED records whose threatFactors pass the CollectionUtils.isNotEmpty check.
                    if (value != null && CollectionUtils.isNotEmpty(value.threatFactors)) {
                        smsToSendMap[smsidWrapper] = value
                    }
                }

            } else {
                // Reuses the map the caller already loaded instead of reading the DB a second
                // time.
                allSmsFromDb = allInsertedAsMap
            }
            val localDbSmsIds = allSmsFromDb.keys

            // If nothing was retrieved and there is nothing to send, we only report the status
            if (retrievedSmsMap == null && smsToSendMap.isEmpty()) {
                LogFacade.logInfo("SMSObserverManager: handleSMSChanges: No messages in device inbox, we will delete ${localDbSmsIds.size} SMS messages with links")
                mWorkingIndicatorManager.report(StatusNotifier.StatusType.SMSPhishing)
                mPersistenceManager.setLastSmsMessageReceivedTime(latestMessageReceivedTime)
                return
            }

            // check for newly received messages
            // We put it into the smsToSendMap, if it's not in the allSmsFromDb ( and already sent to backend )
            if (retrievedSmsMap != null && !retrievedSmsMap.isEmpty()) {
                for ((key, value) in retrievedSmsMap) {
                    if (!localDbSmsIds.contains(key)) {
                        // A retrieved message replaces a threat record with the same key that was
                        // added above.
                        smsToSendMap[key] = value
                    }
                }
            }

            // if messages have been deleted, and there is a message to send with same smsId, we remove them

            if (CollectionUtils.isNotEmpty(deletedMessages)) {
                LogFacade.logInfo("SMSObserverManager: handleSMSChanges: We found ${deletedMessages.size} deleted SMS messages with links")
            }

            if (smsToSendMap.size > 0) {
                // Remove all messages that have been deleted from the messages to send
                if (CollectionUtils.isNotEmpty(deletedMessages)) {
                    for (deletedMessage in deletedMessages) {
                        // The message is removed only when this rebuilt id equals a key in
                        // smsToSendMap, so all three fields must match.
                        val smsId = SmsId(deletedMessage.msgId, deletedMessage.threadId, deletedMessage.date)
                        if (smsToSendMap.containsKey(smsId)) {
                            smsToSendMap.remove(smsId)
                        }
                    }
                }
                LogFacade.logInfo("SMSObserverManager: handleSMSChanges: We found ${smsToSendMap.size} new received SMS messages with links")
            }

            // handle new and deleted messages
            handleNewAndDeletedMessages(smsToSendMap, deletedMessages, isPeriodicScan)
            // An exception before this point skips both timestamp updates, so the next run scans
            // the same window again.
            if (isPeriodicScan) {
                // update periodic scan time only after the last message was handled
                mPersistenceManager.setSmsPeriodicScanTime(System.currentTimeMillis())
            }
            mPersistenceManager.setLastSmsMessageReceivedTime(latestMessageReceivedTime)

        } catch (ex: Exception) {
            LogFacade.logError("SMSObserverManager: handleSMSChanges: Failed to handle SMS messages", ex)
            mWorkingIndicatorManager.report(StatusNotifier.StatusType.SMSPhishingError)
        }
    }

    /**
     * handle the info we collected from the scan
     */
    private fun handleNewAndDeletedMessages(retrievedSmsMap: MutableMap<SmsId, SmsMessage>?,
                                            deletedMessages: List<SmsMessage>?,
                                            isPeriodicScan: Boolean) {
        // A null list becomes empty so SmsScanResult always gets a list.
        val deletedSmsIds: List<SmsMessage> = deletedMessages ?: ArrayList<SmsMessage>()

        var newSms: MutableList<SmsMessage> = arrayListOf()
        if (retrievedSmsMap != null && !retrievedSmsMap.isEmpty()) {
            val retrievedMessages: Collection<SmsMessage> = retrievedSmsMap.values
            newSms = ArrayList<SmsMessage>(retrievedMessages)
        }

        // A message is queued when either list passes CollectionUtils.isNotEmpty. Otherwise no retry job runs, so the
        // status is reported right away.
        if (CollectionUtils.isNotEmpty(newSms) || CollectionUtils.isNotEmpty(deletedSmsIds)) {
            val smsListWrapper = SmsScanResult(newSms, deletedSmsIds, isPeriodicScan)
            val jsonEventString: String = mGsonUtils.toJsonWithType(smsListWrapper, SmsScanResult::class.java)
            // The retry message expires three days after now, measured in UTC.
            val expiresAt = DateTime(DateTimeZone.UTC).plusDays(3).millis
            val retryMsg = RetryMsg("", RetryMsgType.SMS_LIST.name, "", jsonEventString, "", 1, expiresAt)
            // The message is stored before the retry job starts, so the job started below can find
            // it.
            mRetryMsgDao.update(retryMsg)

            LogFacade.logInfo("SMSObserverManager: handleNewAndDeletedMessages: startRetrySendMsg")
            mRetrySendMsgManager.startJob("SMSObserverManager")
        } else {
            LogFacade.logInfo("SMSObserverManager: handleNewAndDeletedMessages: There are no new or deleted messages with links")
            mWorkingIndicatorManager.report(StatusNotifier.StatusType.SMSPhishing)
        }
    }

    /**
     * schedule sms job
     * schedule the sms job if there is a pending
     * registration for sms phishing
     *
     * @param isPeriodicScan whether the job runs a periodic scan
     */
    fun scheduleSmsJob(isPeriodicScan: Boolean) {
        // Schedule an SMS update
        if (consumePendingRegistration()) {
            // Only scheduled while a registration is pending. A call does nothing once that flag
            // is false.
            mJobEnqueue.startJob("SMS_JOB", IJobEnqueue.JobHandlerPolicy.KEEP, SmsJobHandler.createInputData(true, isPeriodicScan), null)
        }
    }
}
