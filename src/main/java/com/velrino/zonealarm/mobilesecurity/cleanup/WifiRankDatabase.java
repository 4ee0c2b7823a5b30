/*
 * Caches an integer rank per Wi-Fi BSSID in one SQLite table, stamping each row with
 * AppUtils.getCurrentUnixTime() when it is written. saveRanks upserts a batch and, in the same
 * transaction, deletes rows older than a cutoff. queryRanks returns ranks only for the requested
 * BSSIDs whose stamp is at or after a given time. The single instance comes from getInstance.
 */
package com.velrino.zonealarm.mobilesecurity.cleanup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velrino.zonealarm.mobilesecurity.Logger.AppLogger;
import com.velrino.zonealarm.mobilesecurity.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class WifiRankDatabase extends SQLiteOpenHelper {
    private static final String TAG = "b";

    private static final String DATABASE_NAME = "rank.db";
    private static final int DATABASE_VERSION = 1;

    public static final String RANKS_TABLE_NAME = "wifis_rank";
    public static final String RANKS_BSSID_COLUMN = "bssid";
    public static final String RANKS_TIMESTAMP_COLUMN = "timestamp";
    public static final String RANKS_RANK_COLUMN = "rank";


    private static WifiRankDatabase instance;
    /**
     * Private, so getInstance is the only way to obtain the helper.
     */
    private WifiRankDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    protected void finalize() throws Throwable {

        if (instance !=null) {
            instance.close();
        }
        super.finalize();
    }

    /**
     * Synchronized so that concurrent first calls create only one helper; it is built on the
     * application context rather than the passed one.
     */
    public static synchronized WifiRankDatabase getInstance(Context context) {
        if (instance==null) {
            instance = new WifiRankDatabase(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // bssid is the primary key, so each BSSID has at most one row, which CONFLICT_REPLACE
        // inserts overwrite.
        db.execSQL("CREATE TABLE " + RANKS_TABLE_NAME + " (" +
                RANKS_BSSID_COLUMN + " TEXT PRIMARY KEY," +
                RANKS_RANK_COLUMN + " INTEGER NOT NULL," +
                RANKS_TIMESTAMP_COLUMN + " INTEGER NOT NULL" +
                " );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any version change drops all cached ranks and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + RANKS_TABLE_NAME);
        onCreate(db);
    }

    /**
     * Only rows stamped at or after timestamp are returned. For example, bssids {A, B} with
     * timestamp 100 give the selection "wifis_rank.timestamp >= ? AND bssid IN (?,?)" with args
     * {"100", A, B}. BSSIDs that have no fresh row are absent from the result.
     */
    public Map<String, Integer> queryRanks(String[] bssids, int timestamp) {
        final String selection = buildSelection(bssids);
        final String[] selectorArgs = buildSelectionArgs(timestamp, bssids);

        return queryRankMap(getReadableDatabase(), selection, selectorArgs);
    }

    /**
     * An exception escaping insertRanks or deleteObsoleteRecords is logged, not rethrown.
     * endTransaction then rolls back the whole batch, because setTransactionSuccessful was
     * skipped.
     */
    public void saveRanks(Map<String, Integer> bssid2rankMap, int timestampTol) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            insertRanks(db, bssid2rankMap);
            // Runs after the inserts, which stamp rows with the current time, so fresh rows
            // survive any cutoff not later than now.
            deleteObsoleteRecords(db, timestampTol);
            db.setTransactionSuccessful();
        } catch(Exception e){
            AppLogger.error("Update ranks's cache has failed", e);
        } finally {
            db.endTransaction();
        }
    }

    private Map<String, Integer> queryRankMap(SQLiteDatabase db, String selection, String[] selectorArgs) {
        Cursor cursor = null;
        try {
            cursor = db.query(RANKS_TABLE_NAME, new String[]{RANKS_BSSID_COLUMN, RANKS_RANK_COLUMN},
                    selection, selectorArgs, null, null, null);

            Map<String, Integer> bssid2rankMap = new HashMap<String, Integer>();
            while (cursor.moveToNext()) {
                String bssid = AppUtils.getInstance().getCursorString(cursor, RANKS_BSSID_COLUMN);
                Integer rank = AppUtils.getInstance().getCursorInteger(cursor, RANKS_RANK_COLUMN);

                if (bssid ==null || rank==null) {
                    AppLogger.warn(TAG + ", query: bssid or rank is null");
                    continue;
                }
                bssid2rankMap.put(bssid, rank);
            }

            return bssid2rankMap;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void insertRanks(SQLiteDatabase db, Map<String, Integer> bssidToRank) {
        for(Map.Entry<String, Integer> entry: bssidToRank.entrySet()) {
            // Each entry has its own try, so a failing row is logged and the rest of the batch is
            // still written.
            try {
                // entry is the row
                if (entry.getKey() ==null || entry.getValue()==null){
                    continue;
                }

                ContentValues values = new ContentValues();
                values.put(RANKS_BSSID_COLUMN, entry.getKey());
                values.put(RANKS_RANK_COLUMN, entry.getValue());
                values.put(RANKS_TIMESTAMP_COLUMN, AppUtils.getInstance().getCurrentUnixTime());
                long rowId = db.insertWithOnConflict(RANKS_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                if (rowId == -1) {
                    AppLogger.warn(TAG + ", insert: insert row has failed");
                }
            } catch (Exception e) {
                AppLogger.error(TAG + ", insert: insert row has thrown exception", e);
            }
        }
    }

    private void deleteObsoleteRecords(SQLiteDatabase db, int timestampTol) {
        // Deletes rows stamped strictly before timestampTol: with a tolerance of 100, a row at 99
        // goes and a row at 100 stays.
        int numDeleted = db.delete(RANKS_TABLE_NAME, RANKS_TABLE_NAME + "." + RANKS_TIMESTAMP_COLUMN + " < ?",
                new String[] {String.valueOf(timestampTol)});

        AppLogger.verbose(TAG + ", deleteObsoleteRecords: numbers of rows deleted = " + numDeleted);
    }

    private String buildSelection(String[] bssids) {
        return RANKS_TABLE_NAME + "." + RANKS_TIMESTAMP_COLUMN + " >= ?" +
                " AND " + RANKS_BSSID_COLUMN +
                " IN ("  + buildPlaceholders(bssids.length) + ")";
    }

    private String[] buildSelectionArgs(Integer timestampTolerance, String[] bssids) {
        // Slot 0 feeds the timestamp placeholder, and the BSSIDs follow in order to fill the IN
        // list.
        String[] selectorArgs = new String[1 + bssids.length];
        selectorArgs[0] = timestampTolerance.toString();
        int i = 1;
        for (String bssid: bssids) {
            selectorArgs[i++] = bssid;
        }

        return selectorArgs;
    }

    /**
     * Builds n comma-separated placeholders; for example, n=3 gives "?,?,?", while n of 0 or 1
     * gives a single "?".
     */
    private String buildPlaceholders(int n) {
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        for (int i = 1; i<n; i++) {
            builder.append(",?");
        }

        return builder.toString();
    }
}
