package com.gallarix.core.sms

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.Telephony
import android.provider.Telephony.Sms
import android.text.TextUtils
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.preferences.DeviceSettings
import com.gallarix.core.common.utils.DeviceDetectedAttributesUtils
import com.gallarix.core.common.utils.Utils
import com.gallarix.core.status.StatusNotifier
import org.apache.commons.collections4.CollectionUtils
import java.util.concurrent.TimeUnit

class SMSProcessor(private val mSMSObserverManager: SMSObserverManager,
                   private val mContentResolver: ContentResolver,
                   private val mSMSCursorParser: SmsCursorParser,
                   private val mPersistenceManager: DeviceSettings,
                   private val mAttributesUtils: DeviceDetectedAttributesUtils,
                   private val mUtils: Utils,
                   private val mWorkingIndicatorManager: StatusNotifier) {

    companion object {

        private val SMS_SENT_URI: Uri = Uri.parse("content://sms/sent")
        private val SMS_INBOX_URI: Uri = Uri.parse("content://sms/inbox")
    }

    fun processSMS(scanReceivedCaptured: Boolean) {

        // Returns before any stored time is read or changed, so the next permitted run starts from
        // the same point.
        if (mUtils.isSMSPermissionNotGranted()) {
            LogFacade.logVerbose("SMSProcessor: processSMS: SMS Permission Not Granted - skipping")
            mWorkingIndicatorManager.report(StatusNotifier.StatusType.SMSPhishingError)
            return
        }

        val now = System.currentTimeMillis()
        LogFacade.logVerbose("SMSProcessor: processSMS start")

        var cursor: Cursor? = null

        var fromTime: Long

        try {

            // Read all received SMS from last time until current
            val lastReceivedSmsTime = mPersistenceManager.getLastSmsMessageReceivedTime()

            // we haven't processed sms message yet, so we limit the
            // period of messages we read
            if (lastReceivedSmsTime <= 0) {
                val fullScanPeriod = mPersistenceManager.getFullScanSmsHistoryTimePeriod()
                if (fullScanPeriod > 0) {
                    // If full scan period is defined, use this setting
                    fromTime = now - fullScanPeriod
                } else {
                    // Default to the last 14 days
                    fromTime = now - 1209600000
                }
                LogFacade.logInfo("SMSProcessor: processSMS: This is a full scan. We will scan SMS messages from ${mUtils.formatDate(fromTime)} date ")
            } else {
                LogFacade.logInfo("SMSProcessor: processSMS: last SMS Received Time: ${mUtils.formatDate(lastReceivedSmsTime)}")
                fromTime = lastReceivedSmsTime
                // A periodic scan moves fromTime back to now minus the period, which can be
                // earlier than the last received time. Messages already stored are then filtered
                // out in handleSMSChanges.
                if (scanReceivedCaptured) {
                    val periodicScanPeriod = mPersistenceManager.getPeriodicScanSmsHistoryTimePeriod()
                    if (periodicScanPeriod > 0) {
                        fromTime = now - periodicScanPeriod
                    }
                    LogFacade.logInfo("SMSProcessor: processSMS: This is a periodic scan. We will scan SMS messages from ${mUtils.formatDate(fromTime)} date ")
                }
            }

            val deletedMessages = ArrayList<SmsMessage>()
            val allInsertedAsMap = mAttributesUtils.findAllSMSAttributesAsMapByState("INSERTED")
            val smsAttributesIds: MutableSet<SmsId> = allInsertedAsMap.keys

            // A list copy is needed so the ids can be sliced by index into batches.
            val keysList = ArrayList<SmsId>(smsAttributesIds)

            // If sms attributes array not empty, get all the received sms attributes
            if (CollectionUtils.isNotEmpty(smsAttributesIds)) {
                // maximum number of sms ids per query
                val maxVarCount = 300
                var i = 0

                // In case we have many sms ids, query only some of them at a time
                if (keysList.size >= maxVarCount) {
                    while (i < keysList.size) {

                        val toIndex = Math.min(keysList.size, i + maxVarCount)
                        var smsIdsSubList: List<SmsId> = keysList.subList(i, toIndex)

                        // Read the sms messages that we previously sent to backend
                        if (smsIdsSubList.size > 0) {
                            collectReceivedSms(deletedMessages, allInsertedAsMap, smsIdsSubList)
                        }

                        i += maxVarCount
                    }
                } else {
                    // Read smsIds data, and check if stored sms id is deleted
                    collectReceivedSms(deletedMessages, allInsertedAsMap, keysList)
                }
            }

            // SMS messages received since fromTime
            val smsCursor = queryRecentSms(SmsBox.SMS_RECEIVED.getUri(), fromTime)
            cursor = smsCursor

            if (smsCursor != null) {

                // parse all retrieved sms' and get the last received sms time
                val parseResult = mSMSCursorParser.parseInbox(smsCursor, mPersistenceManager.getScanSmsCountLimit())

                var finalLatestMessageReceivedTime: Long = parseResult.latestMessageReceivedTime
                // The stored received time never becomes 0 here. It falls back to fromTime, or to
                // now when fromTime is not positive.
                if (finalLatestMessageReceivedTime <= 0) {
                    if (fromTime <= 0) {
                        finalLatestMessageReceivedTime = System.currentTimeMillis()
                    } else {
                        // If nothing found, we use the old reference for received sms time to prevent storing 0
                        finalLatestMessageReceivedTime = fromTime
                    }
                }

                // scanReceivedCaptured is passed on as the periodic scan flag.
                mSMSObserverManager.handleSMSChanges(parseResult.map, scanReceivedCaptured, finalLatestMessageReceivedTime, deletedMessages, allInsertedAsMap)

            } else {
                // Report back on SMS cursor issue
                mWorkingIndicatorManager.report(StatusNotifier.StatusType.SMSPhishing)
            }

            val endMillis = System.currentTimeMillis() - now
            LogFacade.logInfo("SMSProcessor: processSMS: processSMS ends after ${TimeUnit.MILLISECONDS.toSeconds(endMillis)} seconds, or $endMillis millis")

        } catch (e: Exception) {
            LogFacade.logError("SMSProcessor: processSMS: Failed to processSMS", e)
            // exception during SMS extraction - report error status
            mWorkingIndicatorManager.report(StatusNotifier.StatusType.SMSPhishingError)
        } finally {
            // Need to close SMS cursor if exist
            closeCursor(cursor)
        }
    }

    /**
     * Deleted messages from each batch are added to deletedSmsIds, which collects across all
     * batches.
     */
    private fun collectReceivedSms(deletedSmsIds: MutableList<SmsMessage>, smsAttributes: MutableMap<SmsId, SmsMessage>, smsIdsSubList: List<SmsId>) {

        var cursor = queryDeletedSms(SmsBox.SMS_RECEIVED.getUri(), smsIdsSubList)

        if (cursor != null) {

            val deleted = mSMSCursorParser.parseDeletedMessages(
                    cursor,
                    smsAttributes, smsIdsSubList)

            if (CollectionUtils.isNotEmpty(deleted)) {
                // Adding the deleted part to the deletedMessages List.
                deletedSmsIds.addAll(deleted)
            }
        }
    }

    /**
     * Return a cursor over the given SMS ids found in the box
     */
    private fun queryDeletedSms(boxUri: Uri?, smsIdsSubList: List<SmsId>): Cursor? {
        var cursor: Cursor? = null
        if (boxUri == null) {
            return null
        }
        try {
            val size = smsIdsSubList.size
            val selectionArgs = ArrayList<String>()
            val msgIds = ArrayList<String>()
            val threadIds = ArrayList<String>()
            val dates = ArrayList<String>(size)

            // create a separate array list for msgId's, thread ID's and dates
            for (id in smsIdsSubList) {
                // The arguments are grouped as all msgIds, then all threadIds, then all dates,
                // matching the order of the three IN clauses below.
                msgIds.add(id.msgId)
                threadIds.add(id.threadId)
                dates.add(id.date)
            }
            // join the separate array lists into the one selectionArgs array
            selectionArgs.addAll(msgIds)
            selectionArgs.addAll(threadIds)
            selectionArgs.addAll(dates)

            // placeholdersArray size equals to array size (not to be mistaken with 3x size in previous line)
            val placeholdersArray = arrayOfNulls<Char>(size)
            for (i in 0..size - 1) {
                placeholdersArray[i] = '?'
            }
            // create string for selection section of query
            val placeholdersJoined = TextUtils.join(",", placeholdersArray)
            LogFacade.logVerbose("SMSProcessor: getDeletedSMSMessages: placeholdersArray size:", placeholdersArray.size)

            // For 2 ids the selection is "_id IN (?,?) AND thread_id IN (?,?) AND date IN (?,?)"
            // with 6 arguments. Each IN list uses size placeholders, so args.size is 3 × size.
            val selectionStringForQuery = "${Telephony.Sms._ID} IN ($placeholdersJoined) AND ${Sms.THREAD_ID} IN ($placeholdersJoined) AND ${Telephony.Sms.DATE} IN ($placeholdersJoined)"
            val selection = selectionStringForQuery

            val args = selectionArgs.toTypedArray()
            LogFacade.logVerbose("SMSProcessor: getDeletedSMSMessages: selectionArgs size: ", args.size)
            // select specific message (data) from sms table

            val projection = arrayOf(Telephony.Sms._ID, Sms.THREAD_ID, Telephony.Sms.DATE)
            val sortOrder = "${Telephony.Sms.DATE} DESC"

            // The returned cursor holds only the queried rows still in the box. The caller must
            // close it.
            cursor = mContentResolver.query(boxUri, projection, selection, args, sortOrder)

            if (cursor != null) {
                LogFacade.logVerbose("SMSProcessor: getDeletedSMSMessages: number of messages matching :", cursor.getCount().toString())
            }

            return cursor
        } catch (e: Exception) {
            LogFacade.logError("SMSProcessor: getDeletedSMSMessages: Failed to getDeletedSMSMessages", e)
            // On failure the batch gets no cursor, so collectReceivedSms adds no deleted messages
            // for it.
            cursor?.close()
        }
        return null
    }

    /**
     * return list of sms received newer than a given time
     */
    private fun queryRecentSms(boxUri: Uri?, fromTime: Long): Cursor? {
        var cursor: Cursor? = null
        if (boxUri == null) {
            return null
        }
        try {
            // The test is strictly greater, so when fromTime is the stored last received time, the
            // message that set it is not read again.
            val selection = "${Sms.DATE}>?"   //SMS messages newer than a given time
            //order needed for getting the latest receive SMS time
            val sortOrder = "${Sms.DATE} DESC"
            val selectionArgs = arrayOf(fromTime.toString())
            val projection = arrayOf(Sms._ID, Sms.THREAD_ID, Sms.ADDRESS, Sms.DATE, Sms.BODY, Sms.TYPE)
            // On success the cursor is returned open. processSMS closes it in its finally block.
            cursor = mContentResolver.query(
                    boxUri, projection, selection, selectionArgs, sortOrder)

            if (cursor != null) {
                LogFacade.logInfo("SMSProcessor: getRecentSMSMessages: number of messages from the last period: " + cursor.getCount().toString())
            }
        } catch (e: Exception) {
            LogFacade.logError("SMSProcessor: getRecentSMSMessages: failed to get messages", e)
            closeCursor(cursor)
            return null
        }
        return cursor
    }


    /**
     * close cursor
     */
    private fun closeCursor(cursor: Cursor?) {
        if (cursor != null) {
            cursor.close()
        }
    }

    private enum class SmsBox {
        SMS_SENT {
            override fun getUri(): Uri {
                return SMS_SENT_URI
            }
        },
        SMS_RECEIVED {
            override fun getUri(): Uri {
                return SMS_INBOX_URI
            }
        };

        internal abstract fun getUri(): Uri
    }
}
