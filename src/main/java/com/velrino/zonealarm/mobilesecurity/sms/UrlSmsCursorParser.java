/*
 * Turns SQLite cursors into SmsGroup message objects and SmsRecord link objects, and finds URLs in
 * SMS bodies with one lazily compiled regular expression. readMessagesWithUrls scans an SMS
 * cursor, keeps only messages whose body yields URLs and advances the last-scan timestamp. The
 * other read methods rebuild messages and links from SmsDbHelper's tables by column name. A single
 * instance is created by initInstance and returned by getInstance, which gives null before that
 * call.
 */
package com.velrino.zonealarm.mobilesecurity.sms;

import android.database.Cursor;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UrlSmsCursorParser {

    private static UrlSmsCursorParser instance;

    private static Pattern urlPattern;

    static Pattern getUrlPattern() {
        if (urlPattern == null) {
            String scheme = "(\\w{2,10}:\\/\\/)?";
            urlPattern = Pattern.compile("\\b" +
                    "(?<![@.,%&#-])" +
                    scheme +
                    "(((?:\\w|\\&\\#\\d{3,5};)[.-]?)+" +
                    "\\.([a-z]{2,15})" +
                    "\\b" +
                    "|(\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b))" +
                    "(?![@])" +
                    "(\\/)?" +
                    "(?:([\\S\\?\\-=#:%@&.;])+(?:\\/(?:([\\S\\?\\-=#:%@&;.])+))*)?" +
                    "(?<![.,?!-])" +
                    "(((\\/\\w+)+|\\/?))", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        }
        return urlPattern;
    }

    /**
     * Creates the shared instance only once; SmsDbHelper's constructor fetches it, so this must
     * run before SmsDbHelper.init.
     */
    public static void initInstance() {
        if (instance == null)
            instance = new UrlSmsCursorParser();
    }

    public static UrlSmsCursorParser getInstance() {
        return instance;
    }

    /**
     * Builds one key per row from _id and date; an exception while reading is logged and the ids
     * gathered so far are returned.
     */
    Set<String> readMessageIds(Cursor cursor) {
        AppLogger.debug("parseExistingMessagesIds");
        Set<String> ids = new HashSet<>();

        try {
            if (hasRows(cursor)) {
                cursor.moveToFirst();

                // loop over all cursor
                do {
                    String id = readMessageId(cursor);
                    ids.add(id);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            AppLogger.error("Failed to parse SMS", e);
        }

        return ids;
    }

    private String readMessageId(Cursor cursor) {
        String address = cursor.getString(cursor.getColumnIndex("_id"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        return SmsGroup.joinKey(address, date);
    }

    /**
     * Keeps only messages whose body has at least one URL match, keyed by getKey. Every row, with
     * or without URLs, can raise the timestamp: starting from 1000 with rows dated 900 and 1200,
     * the stored value becomes 1200. With no rows, lastScanTime is left unchanged. A date that is
     * not a number makes Long.valueOf throw, and that exception is not caught here.
     */
    Map<String, SmsGroup> readMessagesWithUrls(Cursor cursor, SmsIntentService.LastScanTime lastScanTime) {
        Map<String, SmsGroup> messages = new HashMap<>();
        if (hasRows(cursor)) {
            // get the latest sms timestamp
            long date = lastScanTime.getTimestamp();
            cursor.moveToFirst();
            do {
                SmsGroup message = readMessage(cursor);
                String msgBody = readMessageBody(cursor);
                if (extractUrls(message, msgBody)) {
                    messages.put(message.getKey(), message);
                }

                if (date < message.getDate())
                    date = message.getDate();
            } while (cursor.moveToNext());

            lastScanTime.setTimestamp(date);
        }
        return messages;
    }

    private SmsGroup readMessage(Cursor cursor) {
        String address = cursor.getString(cursor.getColumnIndex("address"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String threadId = cursor.getString(cursor.getColumnIndex("thread_id"));

        return new SmsGroup(id, threadId, address, Long.valueOf(date), type);
    }

    private String readMessageBody(Cursor cursor) {
        String body = cursor.getString(cursor.getColumnIndex("body"));
        AppLogger.debug("parsed sms: " + body);
        return body;
    }

    /**
     * Each match becomes an SmsRecord built from the matched substring and is added to a set. The
     * message's records are replaced only when at least one match is found, and the method then
     * returns true. It returns false for a null or empty body, no match, or an exception, which is
     * only logged.
     */
    private boolean extractUrls(SmsGroup message, String body) {
        try {
            if (body != null && !body.isEmpty()) {
                HashSet<SmsRecord> urls = new HashSet<>();
                Matcher matcher = getUrlPattern().matcher(body);
                while (matcher.find()) {
                    int matchStart = matcher.start(0);
                    int matchEnd = matcher.end();

                    String smsUrl = body.substring(matchStart, matchEnd);
                    SmsRecord data = new SmsRecord(smsUrl);

                    urls.add(data);
                }
                if (!urls.isEmpty()) {
                    message.setRecords(urls);
                    AppLogger.info("Found URLs in message: " + urls);
                    return true;
                }
            }
        } catch (Exception e) {
            AppLogger.error("Failed to extract urls from message", e);
        }
        return false;
    }

    /**
     * Expects one row per message-link pair, as produced by SmsDbHelper.readMessagesWithLinks. The
     * first row of a key builds the SmsGroup, and every row adds its link to that group. A message
     * with links k1 and k2 on two rows therefore ends up as one group holding both.
     */
    Map<String, SmsGroup> readMessagesById(Cursor cursor) {
        Map<String, SmsGroup> messages = new HashMap<>();
        if (hasRows(cursor)) {
            cursor.moveToFirst();
            do {
                String key = readMessageKey(cursor);
                SmsGroup message = messages.get(key);
                if (message == null) {
                    message = readNewMessage(cursor);
                }
                SmsRecord link = readLink(cursor);
                message.addRecord(link);
                messages.put(message.getKey(), message);
            } while (cursor.moveToNext());
        }
        return messages;
    }

    /**
     * Reads the messages_table columns written by SmsDbHelper.insertMessage; the date must parse
     * as a long.
     */
    private SmsGroup readNewMessage(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        String threadId = cursor.getString(cursor.getColumnIndex("thread_id"));
        String address = cursor.getString(cursor.getColumnIndex("address"));
        String type = cursor.getString(cursor.getColumnIndex("type"));

        return new SmsGroup(id, threadId, address, Long.valueOf(date), type);
    }

    private String readMessageKey(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        return SmsGroup.joinKey(id, date);
    }

    /**
     * Returns the link on the first row, or null when the cursor is null or empty.
     */
    SmsRecord readFirstLink(Cursor cursor) {
        SmsRecord record = null;
        if (hasRows(cursor)) {
            cursor.moveToFirst();
            record = readLink(cursor);
        }
        return record;
    }

    /**
     * Parses the text columns written by SmsDbHelper.insertLink back into numbers; a null or
     * non-numeric value makes valueOf throw NumberFormatException.
     */
    private SmsRecord readLink(Cursor cursor) {
        String id = cursor.getString(cursor.getColumnIndex("link_key"));
        String status = cursor.getString(cursor.getColumnIndex("status"));
        String scanTime = cursor.getString(cursor.getColumnIndex("last_scan_time"));
        String scanNumber = cursor.getString(cursor.getColumnIndex("last_scan_number"));

        return new SmsRecord(id, Integer.valueOf(status), Long.valueOf(scanTime), Long.valueOf(scanNumber));
    }

    Set<SmsRecord> readLinks(Cursor cursor) {
        Set<SmsRecord> links = new HashSet<>();
        if (hasRows(cursor)) {
            cursor.moveToFirst();
            do {
                SmsRecord link = readLink(cursor);
                links.add(link);
            } while (cursor.moveToNext());
        }
        return links;
    }

    /**
     * Does nothing for a null cursor, so callers can close in finally even when the query threw
     * before assigning it.
     */
    static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Also false for a null cursor, so callers skip moveToFirst and the row loop on an empty
     * result.
     */
    static boolean hasRows(Cursor cursor) {
        if (cursor == null)
            return false;
        int count = cursor.getCount();
        AppLogger.debug("count: " + count);
        return count > 0;
    }

    /**
     * Duplicate keys across rows collapse into one entry.
     */
    Set<String> readLinkKeys(Cursor cursor) {
        Set<String> keys = new HashSet<>();
        if (hasRows(cursor)) {
            cursor.moveToFirst();
            do {
                String key = readLinkKey(cursor);
                keys.add(key);
            } while (cursor.moveToNext());
        }
        return keys;
    }

    private String readLinkKey(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex("link_key"));
    }
}
