/*
 * Turns SMS content-provider cursors into model objects. parseInbox builds an SmsMessage for each
 * row, fills its URL list through LinkExtractor and keeps only messages with at least one link,
 * keyed by SmsId. parseDeletedMessages collects the ids still present in a cursor and returns the
 * stored messages from a given subset whose ids are gone. Both methods close the cursor they
 * receive, log and swallow any exception, and return whatever was gathered before a failure.
 */
package com.gallarix.core.sms;

import android.database.Cursor;

import com.gallarix.core.common.logging.LogFacade;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SmsCursorParser {
    public static final ParserCompanion companion = new ParserCompanion(null);

    public static final class ParserCompanion {
        private ParserCompanion() {
        }

        public ParserCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final SmsParseResult parseInbox(Cursor cursor, int limit) {
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");
        Object[] logArgs = new Object[1];
        logArgs[0] = "SMSCursorParser: parseInbox: parse SMS";
        LogFacade.logVerbose(logArgs);
        // limit caps how many link-bearing messages are kept, not how many rows are read; zero or
        // a negative value means 500.
        if (limit <= 0) {
            limit = 500;
        }
        int count = 0;
        HashMap<SmsId, SmsMessage> hashMap = new HashMap<>();
        // Stays -1 when the cursor is empty or the parse fails before a date is read.
        long latestTime = -1;
        try {
            if (!canHandleCursor(cursor)) {
                LogFacade.logVerbose("SMSCursorParser: parseInbox: can't handle SMS cursor");
            } else if (cursor.moveToFirst()) {
                do {
                    SmsMessage smsMessage = extractSmsInfoFromCursor(cursor);
                    extractUrls(smsMessage);
                    // Only messages that contain links are kept
                    if (CollectionUtils.isNotEmpty(smsMessage.getUrls())) {
                        // A duplicate SmsId overwrites the earlier entry but still raises count,
                        // so the map can hold fewer than limit entries.
                        hashMap.put(new SmsId(smsMessage.getMsgId(), smsMessage.getThreadId(), smsMessage.getDate()), smsMessage);
                        if (++count >= limit) {
                            LogFacade.logInfo("SMSCursorParser: parseInbox: Reached message count limit " + count);
                            break;
                        }
                    }
                    // The date is taken from the first row whose date is positive, whether or not
                    // that row has links. A row dated 0 leaves the check open for the next row.
                    // The break above skips this step: with limit 1 and a first row carrying a
                    // link, latestTime stays -1.
                    if (latestTime <= 0) {
                        // A non-numeric date throws here, and the catch below ends the loop,
                        // keeping the messages gathered so far.
                        latestTime = Long.parseLong(smsMessage.getDate());
                    }
                } while (cursor.moveToNext());
            } else {
                LogFacade.logVerbose("SMSCursorParser: parseInbox: can't handle SMS cursor");
            }
        } catch (Exception e) {
            LogFacade.logError("SMSCursorParser: parseInbox: Failed to parse SMS", (Throwable) e);
        } finally {
            cursor.close();
        }
        return new SmsParseResult(hashMap, latestTime);
    }

    public final List<SmsMessage> parseDeletedMessages(Cursor cursor, Map<SmsId, SmsMessage> allInsertedAsMap, List<SmsId> subset) {
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");
        Intrinsics.checkParameterIsNotNull(allInsertedAsMap, "allInsertedAsMap");
        Intrinsics.checkParameterIsNotNull(subset, "subset");
        LogFacade.logVerbose("SMSCursorParser: parseDeletedMessages");
        List<SmsMessage> deletedMessages = new ArrayList<>();
        Map<SmsId, Object> existingIds = new HashMap<>();
        try {
            if (!canHandleCursor(cursor)) {
                // An empty cursor is read as an empty inbox, so each id in subset that has a
                // stored message is reported as deleted.
                LogFacade.logVerbose("SMSCursorParser: parseDeletedMessages: no items in inbox, mark all as deleted");
                // Ids in subset that have no entry in allInsertedAsMap are skipped in both
                // branches.
                for (SmsId smsId : subset) {
                    SmsMessage smsMessage = allInsertedAsMap.get(smsId);
                    if (smsMessage != null) {
                        deletedMessages.add(smsMessage);
                    }
                }
            } else if (cursor.moveToFirst()) {
                do {
                    // Only the keys are used; the null values make the map act as a set.
                    existingIds.put(extractSmsIDWrapperFromCursor(cursor), null);
                } while (cursor.moveToNext());
                for (SmsId smsId : subset) {
                    // Matching uses SmsId.equals, so a row counts as present only if msgId,
                    // threadId and date all match; a row whose date string differs is reported
                    // deleted.
                    if (!existingIds.containsKey(smsId)) {
                        SmsMessage smsMessage = allInsertedAsMap.get(smsId);
                        if (smsMessage != null) {
                            deletedMessages.add(smsMessage);
                        }
                    }
                }
                if (deletedMessages.size() > 0) {
                    LogFacade.logVerbose("SMSCursorParser: parseDeletedMessages: found", Integer.valueOf(deletedMessages.size()), "deleted messages");
                }
            } else {
                LogFacade.logVerbose("SMSCursorParser: parseDeletedMessages: can't handle SMS cursor");
            }
        } catch (Exception e) {
            LogFacade.logError("SMSCursorParser: parseDeletedMessages: Failed to parse SMS", (Throwable) e);
        } finally {
            cursor.close();
        }
        return deletedMessages;
    }

    /**
     * Replaces the message's URL list with the links found in its body. When StringUtils.isNotEmpty rejects the
     * body, the list stays as it was.
     */
    public final void extractUrls(SmsMessage smsMessage) {
        Intrinsics.checkParameterIsNotNull(smsMessage, "smsParsed");
        String msg = smsMessage.getMsg();
        if (StringUtils.isNotEmpty(msg)) {
            ArrayList links = LinkExtractor.gatherLinks(msg);
            Intrinsics.checkExpressionValueIsNotNull(links, "TextClassifier.gatherLinks(message)");
            if (!links.isEmpty()) {
                LogFacade.logInfo("SMSCursorParser: extractURLs: Found URLs in message: " + links);
            }
            // The extractor's list is stored even when empty, which clears any links set earlier.
            smsMessage.setUrls(links);
        }
    }

    /**
     * Reads only the three identity columns. A null value fails an Intrinsics check and throws,
     * which ends the caller's loop through its catch.
     */
    private final SmsId extractSmsIDWrapperFromCursor(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        Intrinsics.checkExpressionValueIsNotNull(id, "id");
        Intrinsics.checkExpressionValueIsNotNull(threadId, "threadId");
        Intrinsics.checkExpressionValueIsNotNull(date, "date");
        return new SmsId(id, threadId, date);
    }

    private final SmsMessage extractSmsInfoFromCursor(Cursor cursor) {
        String address = cursor.getString(cursor.getColumnIndex("address"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        String body = cursor.getString(cursor.getColumnIndex("body"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
        SmsType.SmsTypeCompanion smsTypeCompanion = SmsType.Companion;
        // type must be the string form of -1, 1 or 2. Anything else throws, from Integer.parseInt
        // or from fromValue, and aborts the parse at this row.
        SmsType fromValue = smsTypeCompanion.fromValue(Integer.parseInt(type));
        Intrinsics.checkExpressionValueIsNotNull(id, "id");
        Intrinsics.checkExpressionValueIsNotNull(threadId, "threadId");
        Intrinsics.checkExpressionValueIsNotNull(address, "address");
        Intrinsics.checkExpressionValueIsNotNull(date, "date");
        Intrinsics.checkExpressionValueIsNotNull(body, "msg");
        // The enum name is stored, not the number; for example, column value 1 becomes "RECEIVED".
        // Both lists start empty.
        SmsMessage smsMessage = new SmsMessage(id, threadId, address, date, body, fromValue.name());
        LogFacade.logVerbose("SMSCursorParser: extractSMSInfoFromCursor: parsed sms:", smsMessage);
        return smsMessage;
    }

    /**
     * Only a positive row count counts as handleable. A zero count sends parseInbox to an empty
     * result and parseDeletedMessages to treating every subset id as deleted.
     */
    private final boolean canHandleCursor(Cursor cursor) {
        int count = cursor.getCount();
        LogFacade.logVerbose("SMSCursorParser: canHandleCursor: count:", Integer.valueOf(count));
        return count > 0;
    }
}
