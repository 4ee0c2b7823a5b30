/*
 * Runs the DAO's SQL against the Room database: inserts replace any row with the same hash and
 * path, deletes remove one row matched on both key columns, and getEventsSince reads rows newer
 * than a cutoff into AppEvent objects. insert, insertAll and deleteKeys each open a transaction,
 * and the inner transactions of insert and deleteByHashAndPath nest inside it, so a batch commits
 * or rolls back together. The delete statement is shared through SharedSQLiteStatement and
 * released after each use.
 */
package com.velrino.zonealarm.mobilesecurity.Events.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class AppEventDaoImpl extends AppEventDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfAppEvent;
    private final SharedSQLiteStatement __deletionAdapterOfAppEvent;

    public AppEventDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAppEvent = new EntityInsertionAdapter<AppEvent>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means re-inserting an app with the same hash and path updates its
                // name, type and timestamp instead of failing.
                return "INSERT OR REPLACE INTO `app_history_event_table`(`name`,`type`,`timestamp`,`hash`,`path`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppEvent value) {
                // Bind indexes 1 to 5 follow the column order in the INSERT text.
                if (value.getName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getName());
                }
                stmt.bindLong(2, value.getType());
                stmt.bindLong(3, value.getTimestamp());
                AppEvent.AppEventKey _key = value.getKey();
                // Hash and path are NOT NULL with no default, so a null key or field makes SQLite
                // abort the insert rather than store a row.
                if (_key != null) {
                    if (_key.getHash() == null) {
                        stmt.bindNull(4);
                    } else {
                        stmt.bindString(4, _key.getHash());
                    }
                    if (_key.getPath() == null) {
                        stmt.bindNull(5);
                    } else {
                        stmt.bindString(5, _key.getPath());
                    }
                } else {
                    stmt.bindNull(4);
                    stmt.bindNull(5);
                }
            }
        };
        this.__deletionAdapterOfAppEvent = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM app_history_event_table WHERE hash = ? AND path = ?";
            }
        };
    }

    @Override
    void insert(List<AppEvent> events) {
        // The whole list goes in one transaction; an exception on any row rolls back every row.
        __db.beginTransaction();
        try {
            __insertionAdapterOfAppEvent.insert(events);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    void deleteKeys(List<AppEvent.AppEventKey> keys) {
        __db.beginTransaction();
        try {
            // The base method calls deleteByHashAndPath per key, and each call's own transaction
            // nests inside this one.
            super.deleteKeys(keys);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    void insertAll(List<AppEvent> newAppEvents) {
        __db.beginTransaction();
        try {
            // The base method calls the overridden insert, which nests a second transaction inside
            // this one.
            super.insertAll(newAppEvents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    void deleteByHashAndPath(String hash, String path) {
        // acquire hands back the shared compiled statement when it is free; it must be released in
        // finally.
        final SupportSQLiteStatement _stmt = __deletionAdapterOfAppEvent.acquire();
        __db.beginTransaction();
        try {
            if (hash == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, hash);
            }
            if (path == null) {
                _stmt.bindNull(2);
            } else {
                _stmt.bindString(2, path);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released only after the transaction ends, so the next caller gets an idle statement.
            __deletionAdapterOfAppEvent.release(_stmt);
        }
    }

    @Override
    List<AppEvent> getEventsSince(long timestamp) {
        // Strict greater-than: a row stamped exactly at the cutoff is excluded.
        final String _sql = "SELECT * FROM app_history_event_table WHERE timestamp > ?";
        // A pooled query object with one bind slot, returned to the pool in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, timestamp);
        final Cursor _cursor = __db.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so a
            // schema mismatch surfaces here.
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
            final int _cursorIndexOfHash = _cursor.getColumnIndexOrThrow("hash");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final List<AppEvent> _result = new ArrayList<AppEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _tmpName = _cursor.getString(_cursorIndexOfName);
                final int _tmpType = _cursor.getInt(_cursorIndexOfType);
                final long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final String _tmpHash = _cursor.getString(_cursorIndexOfHash);
                final String _tmpPath = _cursor.getString(_cursorIndexOfPath);
                // Hash and path read back into a new key, the same way getNewAppEvents stored
                // them.
                AppEvent.AppEventKey _tmpKey = new AppEvent.AppEventKey(_tmpHash, _tmpPath);
                final AppEvent _item = new AppEvent(_tmpKey, _tmpName, _tmpType, _tmpTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
