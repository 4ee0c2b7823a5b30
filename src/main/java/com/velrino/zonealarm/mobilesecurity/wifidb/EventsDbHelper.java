/*
 * Records security events in the "events" table of its own database; each row carries the insert
 * time, an integer type, an info text and an optional hash. Most events are posted directly. The
 * root, unknown sources and USB debugging toggles go through updateFlag, which keeps the last
 * value in shared preferences so an event can be written only when the value changes.
 * scheduleProcessing turns new malicious-app events into hash events, moving the work off the main
 * thread, and deleteObsoleteEvents trims rows older than thirty days. init must be called before
 * getInstance, and each call replaces the helper.
 */
package com.velrino.zonealarm.mobilesecurity.wifidb;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.velrino.zonealarm.mobilesecurity.Events.SecurityEvent;
import com.velrino.zonealarm.mobilesecurity.Events.db.AppEventDB;
import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Events.db.AppEvent;
import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.util.MaliciousAppPopup;

import io.reactivex.Observable;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class EventsDbHelper extends SQLiteOpenHelper {

    private static EventsDbHelper instance;

    private Context context;
    private DateFormat dateFormat;

    private EventsDbHelper(Context context) {
        super(context, "events_info", null, 1);

        // The application context is stored because the helper is static; it is used for
        // preferences and for building SecurityEvent objects.
        this.context = context.getApplicationContext();
        this.dateFormat = android.text.format.DateFormat.getDateFormat(this.context);
    }

    public static void init(Context context) {
        // Unlike AppsDbHelper.init, every call creates and stores a new helper.
        instance = new EventsDbHelper(context.getApplicationContext());
    }

    public static synchronized EventsDbHelper getInstance() {
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        // Only the helper being collected is closed: a newer one that init put in place stays.
        if (instance == this) {
            instance.close();
            instance = null;
        }
        super.finalize();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS events");
        onCreate(db);
    }

    private void createTable(SQLiteDatabase db) {
        String CREATE_EVENTS_TABLE = "CREATE TABLE events("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "event_timestamp INTEGER,"
                + "event_type INTEGER,"
                + "event_info TEXT,"
                + "event_hash TEXT" + ")";

        db.execSQL(CREATE_EVENTS_TABLE);
    }

    private void insertEvent (int type, String eventInfo, String hash) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Time is taken at insert, in milliseconds, and deleteObsoleteEvents compares against it.
        cv.put("event_timestamp", System.currentTimeMillis());
        cv.put("event_type", type);
        cv.put("event_info", eventInfo);
        // A null hash is stored as an empty string.
        cv.put("event_hash", hash == null ? "" : hash);
        db.insert("events", null, cv);
    }

    private boolean hasFlagChanged (String flag, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("event_Shared_Preferences_name", Context.MODE_PRIVATE);
        // The default equals the given value, so a key that was never stored reports no change.
        boolean isPersistedFlag = preferences.getBoolean(flag, value);
        return isPersistedFlag != value;
    }

    private void putFlag (String flag, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("event_Shared_Preferences_name", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(flag, value).commit();
    }

    /**
     * Persists the flag when it changed.
     * @return true when the event should be recorded: always if checkDiff is false, otherwise only on change
     */
    private boolean updateFlag(boolean checkDiff, boolean value, String key) {
        boolean hasChanged = hasFlagChanged(key, value);
        // the first value is stored too: it is the baseline that later values are compared with
        if (hasChanged || !context.getSharedPreferences("event_Shared_Preferences_name", Context.MODE_PRIVATE).contains(key)) {
            putFlag(key, value);
        }
        // Trace: a first call with true and no stored key gives hasChanged false, stores true, and
        // returns true only if checkDiff is false. A later call with false gives hasChanged true,
        // stores false and returns true.
        return !checkDiff || hasChanged;
    }

    public void addInfoEvent (String infoMessage) {
        insertEvent(4, infoMessage, null);
    }

    public void addNetworkThreat(int threatType, String hostname, String ip) {
        AppLogger.info("Add network threat...");
        AppLogger.warn("hash: " + ip);
        // The info text is "hostname,threatType", and the ip goes in the hash column.
        insertEvent(5, hostname + "," + String.valueOf(threatType), ip);
    }

    public void addHarmfulSite(String url) {
        AppLogger.info("Add harmful site blocked...");
        insertEvent(6, url, null);
    }

    public void addScanEvent(String eventMessage) {
        insertEvent(0, eventMessage, null);
    }

    public void addAlertEvent(String eventMessage) {
        insertEvent(1, eventMessage, null);
    }

    public void scheduleProcessing (int appType) {
        // On the main thread the work runs on a one-off single-thread executor, where shutdown
        // lets the submitted task finish before the thread ends. On any other thread it runs
        // inline.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<?> futureTask = executor.submit(() -> {
                runProcessing(appType);
            });
            executor.shutdown();
        } else {
            processEvents(appType);
        }
    }

    private void runProcessing(int appType) {
        processEvents(appType);
    }

    private void processEvents(int appType) {
        List<AppScanResult> maliciousAppList = MaliciousAppPopup.loadMaliciousModels(appType);
        // fromIterable emits synchronously inside forEach, so every event is inserted before
        // dispose runs.
        Observable.fromIterable(AppEventDB.getInstance().getNewAppEvents(maliciousAppList))
                .forEach(this::onEventLoaded)
                .dispose();
    }

    private void onEventLoaded(AppEvent app) {
        // The event's name is stored as both the info and the hash, under type 2.
        addHashEvent(app.getName());
    }

    private void addHashEvent(String hash) {
        insertEvent(2, hash, hash);
    }

    public void addRootCheckEvent(boolean isChecked, boolean writeToDbIfUpdated) {
        // With writeToDbIfUpdated false, every call records an event. With true, only a change
        // from the stored value does. updateFlag stores the value first whenever it changed or no
        // value was stored yet.
        boolean insertedToEventsDB = updateFlag(writeToDbIfUpdated, isChecked, SecurityEvent.EventTypeNames.getTypeKey(7));
        if (insertedToEventsDB) {
            insertEvent(7,
                    String.valueOf(isChecked),
                    null);
        }
    }

    public void addVersionCheckEvent(boolean isChecked) {
        // Written on every call, with no stored flag check.
        insertEvent(8,
                String.valueOf(isChecked),
                null);
    }

    public void addUnknownSourcesEvent(boolean isChecked, boolean writeToDbIfUpdated) {
        // This uses the same change-gated pattern as addRootCheckEvent, keyed by type 9.
        boolean insertedToEventsDB = updateFlag(writeToDbIfUpdated, isChecked, SecurityEvent.EventTypeNames.getTypeKey(9));
        if (insertedToEventsDB) {
            insertEvent(9,
                    String.valueOf(isChecked),
                    null);
        }

    }

    public void addUsbDebuggingEvent(boolean isChecked, boolean writeToDbIfUpdated) {
        // This uses the same change-gated pattern as addRootCheckEvent, keyed by type 10.
        boolean insertedToEventsDB = updateFlag(writeToDbIfUpdated, isChecked, SecurityEvent.EventTypeNames.getTypeKey(10));
        if (insertedToEventsDB) {
            insertEvent(10,
                    String.valueOf(isChecked),
                    null);
        }
    }

    public void addResetEvent() {
        // The info is empty and there is no hash, so only the type and time mark the reset.
        insertEvent(13,
                "",
                null);
    }

    /**
     * Remove Events that older than 1 month
     * @return Ignored
     */
    public Void deleteObsoleteEvents()
    {
        long currentTime = System.currentTimeMillis();
        // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms. That exceeds the int range, so the 30L
        // keeps the product in long arithmetic.
        long thirtyDaysMillis = 30L * 24 * 60 * 60 * 1000; //Month
        // Rows timestamped before now minus thirty days are deleted. The cutoff is written into
        // the clause as a number rather than bound as an argument.
        String deleteObsolete = "event_timestamp < " + (currentTime - thirtyDaysMillis);
        SQLiteDatabase db = getReadableDatabase();
        int rowsDeleted = db.delete("events", deleteObsolete, null);

        AppLogger.info(rowsDeleted + " Events where deleted, as its were obsolete");
        // The method always returns null, since the Void type carries no value.
        return null;
    }

    public ArrayList<SecurityEvent> getAllEvents() {
        ArrayList<SecurityEvent> result = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // There is no ORDER BY, so events come back in whatever order SQLite returns them.
        Cursor cursor = db.rawQuery("SELECT * FROM events", null);
        try {

            if (cursor.moveToFirst()) {
                do {
                    // Positions follow the table order id, event_timestamp, event_type,
                    // event_info, event_hash; the id and hash are not read.
                    long timeStamp = cursor.getLong(1);
                    int typeKey = cursor.getInt(2);
                    String eventInfo = cursor.getString(3);

                    SecurityEvent event = new SecurityEvent(timeStamp, eventInfo, typeKey, this.context);
                    result.add(event);
                } while (cursor.moveToNext());
            }

        }
        finally {
            if (cursor != null) cursor.close();
        }

        return result;
    }

}
