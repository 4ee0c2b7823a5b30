/*
 * Keeps a local SQLite record of SMS messages and the link keys found in them, in three tables:
 * messages keyed by (_id, date), links keyed by link_key with status and scan time/number, and a
 * join table pairing each message with its links. A single helper is built by init and handed out
 * by getInstance. It reads rows through the shared UrlSmsCursorParser, so
 * UrlSmsCursorParser.initInstance must run before init. Each batch write and delete runs in one
 * transaction, and a preference value tracks the latest SMS timestamp outside the database.
 */
package com.velrino.zonealarm.mobilesecurity.sms;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.prefs.PreferenceKeys;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SmsDbHelper extends SQLiteOpenHelper {
    /**
     * Preference key under which getLatestSmsTime and setLatestSmsTime keep the newest SMS
     * timestamp, in the file named by PreferenceKeys.preferencesFileName.
     */
    static final String LATEST_SMS_TIME = "com.velrino.zonealarm.mobilesecurity.sms.LATEST_SMS_TIME";

    // This variable goal is to be sure that there is only one instance of DB connection is create.
    private static SmsDbHelper instance;

    private Context context;
    private UrlSmsCursorParser cursorParser;

    /**
     * Opens the database file "smsInfo" at schema version 1; changing that number makes onUpgrade
     * drop and rebuild every table. The parser is fetched once here, so it stays null if
     * UrlSmsCursorParser.initInstance has not run yet.
     */
    private SmsDbHelper(Context context) {
        super(context, "smsInfo", null, 1);
        this.context = context;
        cursorParser = UrlSmsCursorParser.getInstance();
    }

    /**
     * Creates the helper only on the first call; later calls, even with another context, keep the
     * first instance. Storing the application context keeps this long-lived singleton from holding
     * a shorter-lived context.
     */
    static void init(Context context) {
        if (instance == null) {
            instance = new SmsDbHelper(context.getApplicationContext());
        }
    }

    /**
     * Returns null until init has been called.
     */
    static SmsDbHelper getInstance() {
        return instance;
    }

    /**
     * The natural joins match messages_table to link_messages_table on _id and date, then to
     * links_table on link_key. Each result row is therefore one message-link pair, and messages
     * without links are left out. readMessagesById folds the pairs back into one SmsGroup per
     * message key, and the cursor is closed even if parsing throws.
     */
    Map<String, SmsGroup> readMessagesWithLinks() {
        SQLiteDatabase db = this.getReadableDatabase();
        Map<String, SmsGroup> messages = new HashMap<>();
        String sql = "SELECT " + SmsProjection.ProjectionHolder.getSmsColumns()
                + " FROM messages_table NATURAL JOIN link_messages_table NATURAL JOIN links_table";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);

            messages = cursorParser.readMessagesById(cursor);
        } finally {
            UrlSmsCursorParser.closeCursor(cursor);
        }
        return messages;
    }

    /**
     * Runs as one transaction: message rows first, then any link absent from links_table, then one
     * join row per message-link pair. An exception skips setTransactionSuccessful, so
     * endTransaction rolls everything back and the exception reaches the caller.
     * SQLiteDatabase.insert reports a duplicate key by returning -1 rather than throwing, so
     * saving an already stored message does not abort the batch.
     */
    void saveMessages(Map<String, SmsGroup> messages) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();

            insertMessages(messages, db);

            // insert new link
            List<MessageLink> messageLinks = new ArrayList<>();
            for (String key : messages.keySet()) {
                SmsGroup smsGroup = messages.get(key);
                Set<SmsRecord> records = smsGroup.getRecords();
                // Only missing links are inserted here; existing rows keep their stored status and
                // scan data.
                insertNewLinks(records, db);

                for (SmsRecord link : records) {
                    // The pair uses the same getAddress and getDate values that insertMessage
                    // wrote to _id and date, so it matches the message row's key.
                    messageLinks.add(new MessageLink(smsGroup.getAddress(), smsGroup.getDate(), link.getId()));
                }
            }

            insertLinkMessages(messageLinks, db);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void insertMessages(Map<String, SmsGroup> messages, SQLiteDatabase db) {
        for (String key : messages.keySet()) {
            insertMessage(messages.get(key), db);
        }
    }

    /**
     * readNewMessage reads _id, date, thread_id, address and type back by these column names. The
     * date is stored as its decimal string, e.g. 1500 becomes "1500".
     */
    private void insertMessage(SmsGroup message, SQLiteDatabase db) {
        ContentValues values = new ContentValues();

        values.put("_id", message.getAddress());
        values.put("date", String.valueOf(message.getDate()));
        values.put("thread_id", message.getBody());
        values.put("address", message.getSubject());
        values.put("type", message.getLabel());

        db.insert("messages_table", null, values);
    }

    /**
     * Deletion follows a fixed order: message rows, then their join rows, then links no longer in
     * the join table. findNewLinkKeys must run after deleteMessageLinks, or the join rows just
     * removed would still count as references. Any exception is logged (and sent to Crashlytics
     * when ready) but not rethrown, so a failed delete rolls back without the caller seeing an
     * error.
     */
    void deleteMessages(Map<String, SmsGroup> messages, long date) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();

            deleteMessagesBeforeTime(messages, date, db);

            deleteMessageLinks(messages, db);

            Set<String> newKeys = findNewLinkKeys(messages, db);
            deleteLinkMessages(newKeys, db);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLogger.error("Failed to delete sms", e);
            if (AppUtils.getInstance().isCrashlyticsReady())
                Crashlytics.logException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes every message row dated before the cutoff, plus rows whose _id is among the groups'
     * getAddress values and whose date is among their dates. Args must follow the placeholder
     * order: the cutoff, then all ids, then all dates. For example, with groups (a, 10) and (b,
     * 20) and cutoff 5, the clause is "date < ? OR (_id IN (?,?) AND date IN (?,?))" with args [5,
     * a, b, 10, 20].
     */
    private void deleteMessagesBeforeTime(Map<String, SmsGroup> messages, long date, SQLiteDatabase db) {
        int size = messages.size();
        List<String> args = new ArrayList<>();
        List<String> ids = new ArrayList<>(size);
        List<String> dates = new ArrayList<>(size);

        for (String key : messages.keySet()) {
            SmsGroup smsGroup = messages.get(key);
            ids.add(smsGroup.getAddress());
            dates.add(String.valueOf(smsGroup.getDate()));
        }

        // First element is date
        args.add(String.valueOf(date));
        args.addAll(ids);
        args.addAll(dates);

        Character[] placeholdersArray = new Character[size];
        Arrays.fill(placeholdersArray, '?');

        String placeholders = TextUtils.join(",", placeholdersArray);
        String where = "date < ?" +
                " OR (_id IN (" + placeholders + ")" +
                " AND date IN (" + placeholders + ")" + ")";
        AppLogger.debug("placeholdersArray size: " + placeholdersArray.length);

        String[] argsArray = args.toArray(new String[args.size()]);
        int smsDeleted = db.delete("messages_table", where, argsArray);

        AppLogger.debug("Number of sms deleted = " + smsDeleted);
    }

    /**
     * Returns every row of links_table; an empty table gives an empty set.
     */
    Set<SmsRecord> loadLinks() {
        Set<SmsRecord> links = new HashSet<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM links_table";

            cursor = db.rawQuery(sql, null);

            links = cursorParser.readLinks(cursor);
        } finally {
            UrlSmsCursorParser.closeCursor(cursor);

        }
        return links;
    }

    /**
     * Inserts or updates each link in one transaction; an exception rolls back all of them and
     * propagates.
     */
    void saveLinks(Set<SmsRecord> links) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            insertLinks(links, db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void insertLinks(Set<SmsRecord> links, SQLiteDatabase db) {
        for (SmsRecord link : links) {
            saveLink(link, db);
        }
    }

    /**
     * Unlike saveLink, this never touches rows that already exist.
     */
    private void insertNewLinks(Set<SmsRecord> links, SQLiteDatabase db) {
        for (SmsRecord link : links) {
            SmsRecord foundLink = findLink(link.getId(), db);
            if (foundLink == null) {
                AppLogger.verbose("Writing new sms...");
                insertLink(link, db);
            }
        }
    }

    /**
     * Inserts when no row has this key. Otherwise it overwrites the row's status and scan fields,
     * but only if isValidLink accepts the link. A findLink failure returns null, so this then
     * takes the insert path.
     */
    private void saveLink(SmsRecord link, SQLiteDatabase db) {
        SmsRecord foundLink = findLink(link.getId(), db);
        if (foundLink == null)
        {
            AppLogger.verbose("Writing new sms...");
            insertLink(link, db);
        } else if (isValidLink(link)) {
            //Update the existing row with the new date/number
            int rowsUpdated = updateLink(link, db);
            AppLogger.verbose("Updating link, rows changed: " + String.valueOf(rowsUpdated));
        }
    }

    /**
     * A value of -1 in either the thread id or the date rejects the update; only the log line
     * records it.
     */
    private boolean isValidLink(SmsRecord link) {
        boolean isValid = link.getThreadId() != -1 && link.getDate() != -1;
        if (!isValid) {
            AppLogger.error("Trying to update db with not updated link");
        }
        return isValid;
    }

    /**
     * Values are written as strings and readLink parses them back with Integer.valueOf and
     * Long.valueOf. For example, type 3, date 1500 and thread id 7 are stored as "3", "1500" and
     * "7".
     */
    private void insertLink(SmsRecord link, SQLiteDatabase db) {
        //in case it is already in the table - to be sure we won't have a primary key error
        db.delete("links_table", "link_key = ?", new String[]{link.getId()});

        ContentValues values = new ContentValues();
        values.put("link_key", link.getId());
        values.put("status", String.valueOf(link.getType()));
        values.put("last_scan_time", String.valueOf(link.getDate()));
        values.put("last_scan_number", String.valueOf(link.getThreadId()));

        db.insert("links_table", null, values);
    }

    /**
     * Returns the number of rows changed, 0 when no row has the key.
     */
    private int updateLink(SmsRecord link, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("status", String.valueOf(link.getType()));
        values.put("last_scan_time", String.valueOf(link.getDate()));
        values.put("last_scan_number", String.valueOf(link.getThreadId()));

        String where = "link_key = ?";
        String args[] = new String[]{link.getId()};
        return db.update("links_table", values, where, args);
    }

    /**
     * Returns the first matching row, or null when none matches or when the query or parsing
     * throws; the exception is only logged.
     */
    private SmsRecord findLink(String id, SQLiteDatabase db) {
        Cursor cursor = null;
        SmsRecord link = null;
        try {
            String[] args = new String[]{id};
            cursor = db.rawQuery("SELECT * FROM links_table WHERE link_key = ?", args);

            link = cursorParser.readFirstLink(cursor);

        } catch (Exception e) {
            AppLogger.error("Exception db - links", e);

        } finally {
            UrlSmsCursorParser.closeCursor(cursor);
        }
        return link;
    }

    /**
     * Gathers every link from the given groups and returns the keys that no longer appear in
     * link_messages_table. Example: groups holding links k1 and k2, where only k2 is still
     * referenced by another message, give {k1}.
     */
    private Set<String> findNewLinkKeys(Map<String, SmsGroup> messages, SQLiteDatabase db) {
        Set<String> newKeys = new HashSet<>();
        Set<SmsRecord> links = new HashSet<>();
        for (String key : messages.keySet()) {
            SmsGroup sms = messages.get(key);
            links.addAll(sms.getRecords());
        }

        Set<String> existingKeys = findExistingLinkKeys(links, db);

        for (SmsRecord link : links) {
            if (!existingKeys.contains(link.getId())) {
                newKeys.add(link.getId());
            }
        }
        return newKeys;
    }

    // Removes links that are no longer referenced by any message
    private void deleteLinkMessages(Set<String> newKeys, SQLiteDatabase db) {
        Set<String> keys = new HashSet<>();
        for (String key : newKeys) {
            keys.add(key);
        }
        // The args and the placeholders are both built from keys, so their counts always agree.
        String[] args = keys.toArray(new String[keys.size()]);
        int linksDeleted = db.delete("links_table", "link_key IN (" + buildPlaceholders(keys.size()) + ")", args);

        AppLogger.debug("Number of links deleted = " + linksDeleted);
    }

    /**
     * Inserts one join row per pair. A failed insert, including a duplicate (_id, date, link_key),
     * returns -1 and is only logged, so the loop goes on.
     */
    private void insertLinkMessages(List<MessageLink> messageLinks, SQLiteDatabase db) {
        for (MessageLink link : messageLinks) {
            ContentValues values = new ContentValues();
            values.put("_id", link.getMessageId());
            values.put("date", String.valueOf(link.getDate()));
            values.put("link_key", link.getLinkKey());

            long rowId = db.insert("link_messages_table", null, values);
            if (rowId == -1) {
                AppLogger.error("Failure trying to insert row to Link & Messages table");
            }
        }
    }

    /**
     * Deletes join rows whose _id is among the groups' getAddress values and whose date is among
     * their dates. It uses the same args layout as deleteMessagesBeforeTime without the leading
     * cutoff, e.g. [a, b, 10, 20].
     */
    private void deleteMessageLinks(Map<String, SmsGroup> messages, SQLiteDatabase db) {
        int size = messages.size();
        List<String> args = new ArrayList<>();
        List<String> ids = new ArrayList<>(size);
        List<String> dates = new ArrayList<>(size);

        for (String key : messages.keySet()) {
            SmsGroup smsGroup = messages.get(key);
            ids.add(smsGroup.getAddress());
            dates.add(String.valueOf(smsGroup.getDate()));
        }

        args.addAll(ids);
        args.addAll(dates);

        Character[] placeholdersArray = new Character[size];
        Arrays.fill(placeholdersArray, '?');

        String placeholders = TextUtils.join(",", placeholdersArray);
        String where = "_id IN (" + placeholders + ")"
                + " AND date IN (" + placeholders + ")";
        AppLogger.debug("placeholdersArray size: " + placeholdersArray.length);
        String[] argsArray = args.toArray(new String[args.size()]);

        int linkMessagesDeleted = db.delete("link_messages_table", where, argsArray);

        AppLogger.debug("Number of link-messages deleted = " + linkMessagesDeleted);
    }

    /**
     * Returns the distinct link_key values in link_messages_table that match any given link;
     * several join rows for one key collapse into one entry.
     */
    private Set<String> findExistingLinkKeys(Set<SmsRecord> links, SQLiteDatabase db) {
        Set<String> idList = new HashSet<>();

        Set<String> keys = new HashSet<>();
        for (SmsRecord link : links) {
            keys.add(link.getId());
        }

        String[] args = keys.toArray(new String[keys.size()]);
        String sql = "SELECT * From link_messages_table"
                + " Where link_key"
                + " IN (" + buildPlaceholders(keys.size()) + ")";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            idList = cursorParser.readLinkKeys(cursor);

        } finally {
            UrlSmsCursorParser.closeCursor(cursor);
        }
        return idList;
    }

    /**
     * Returns 0 when the value has never been stored.
     */
    static long getLatestSmsTime(Context context) {
        return context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE).getLong(LATEST_SMS_TIME, 0);
    }

    /**
     * commit writes synchronously, so the value is persisted when this returns.
     */
    static void setLatestSmsTime(Context context, long latestSmsTimestamp) {
        SharedPreferences preferences = context.getSharedPreferences(PreferenceKeys.preferencesFileName, Context.MODE_PRIVATE);
        preferences.edit().putLong(LATEST_SMS_TIME, latestSmsTimestamp).commit();
    }

    /**
     * messages_table and link_messages_table share the (_id, date) columns that the natural join
     * in readMessagesWithLinks matches on, and links_table shares link_key with the join table.
     * Renaming any of these columns changes that join. All columns are TEXT, so dates and numbers
     * are stored as strings.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLogger.verbose("SmsDbHandler - OnCreate");
        db.execSQL("CREATE TABLE messages_table("
                + "_id TEXT,"
                + "date TEXT,"
                + "thread_id TEXT,"
                + "address TEXT,"
                + "type TEXT"
                + ",PRIMARY KEY (_id,date)" +
                ")");

        db.execSQL("CREATE TABLE links_table("
                + "link_key TEXT PRIMARY KEY,"
                + "status TEXT,"
                + "last_scan_time TEXT,"
                + "last_scan_number TEXT" +
                ")");

        db.execSQL("CREATE TABLE link_messages_table("
                + "_id TEXT,"
                + "date TEXT,"
                + "link_key TEXT"
                + ",PRIMARY KEY (_id,date,link_key)" +
                ")");
    }

    /**
     * Any version change discards all stored messages and links and rebuilds empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS messages_table");
        db.execSQL("DROP TABLE IF EXISTS links_table");
        db.execSQL("DROP TABLE IF EXISTS link_messages_table");

        // Create tables again
        onCreate(db);
    }

    /**
     * Returns size question marks joined by commas, e.g. 3 gives "?,?,?" and 0 gives an empty
     * string.
     */
    private static String buildPlaceholders(int size) {
        Character[] placeholdersArray = new Character[size];
        Arrays.fill(placeholdersArray, '?');

        return TextUtils.join(",", placeholdersArray);
    }

    /**
     * One row for link_messages_table: the message's _id and date plus the key of a link found in
     * it.
     */
    private class MessageLink {
        private String messageId;
        private long date;
        private String linkKey;

        MessageLink(String messageId, long date, String linkKey) {
            this.messageId = messageId;
            this.date = date;
            this.linkKey = linkKey;
        }

        String getMessageId() {
            return messageId;
        }

        long getDate() {
            return date;
        }

        String getLinkKey() {
            return linkKey;
        }

    }

}
