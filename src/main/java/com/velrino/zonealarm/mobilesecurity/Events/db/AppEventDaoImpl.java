package com.velrino.zonealarm.mobilesecurity.Events.db;

import android.arch.b.b.f_2;
import android.arch.b.b.i_2;
import android.arch.b.b.j_2;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds statements by position, so the column order in each query must match the bind indexes.
 */
public class AppEventDaoImpl extends AppEventDao {
    private final f_2 __db;
    private final android.arch.b.b.c_2 __insertionAdapterOfAppEvent;
    private final j_2 __deletionAdapterOfAppEvent;

    public AppEventDaoImpl(f_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfAppEvent = new android.arch.b.b.c_2<AppEvent>(__db) {
            @Override
            public String createQuery() {
                // Positions 1 to 5 are name, type, timestamp, hash and path. REPLACE overwrites an
                // existing (hash, path) row, which refreshes its timestamp.
                return "INSERT OR REPLACE INTO `app_history_event_table`(`name`,`type`,`timestamp`,`hash`,`path`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.b.a.f_2 stmt, AppEvent value) {
                // A null name binds SQL NULL, which the schema allows. A null hash or path also
                // binds NULL, and the insert then fails the NOT NULL constraint.
                if (value.getName() == null) {
                    stmt.a(1);
                } else {
                    stmt.a(1, value.getName());
                }
                stmt.a(2, value.getType());
                stmt.a(3, value.getTimestamp());
                AppEvent.AppEventKey _key = value.getKey();
                if (_key != null) {
                    if (_key.getHash() == null) {
                        stmt.a(4);
                    } else {
                        stmt.a(4, _key.getHash());
                    }
                    if (_key.getPath() == null) {
                        stmt.a(5);
                    } else {
                        stmt.a(5, _key.getPath());
                    }
                } else {
                    stmt.a(4);
                    stmt.a(5);
                }
            }
        };
        this.__deletionAdapterOfAppEvent = new j_2(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM app_history_event_table WHERE hash = ? AND path = ?";
            }
        };
    }

    @Override
    void insert(List<AppEvent> events) {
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
            super.insertAll(newAppEvents);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    void deleteByHashAndPath(String hash, String path) {
        // The shared statement is acquired before the transaction and always released in finally
        // so that it can be reused.
        final android.arch.b.a.f_2 _stmt = __deletionAdapterOfAppEvent.acquire();
        __db.beginTransaction();
        try {
            if (hash == null) {
                _stmt.a(1);
            } else {
                _stmt.a(1, hash);
            }
            if (path == null) {
                _stmt.a(2);
            } else {
                _stmt.a(2, path);
            }
            _stmt.a();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __deletionAdapterOfAppEvent.release(_stmt);
        }
    }

    @Override
    List<AppEvent> getEventsSince(long timestamp) {
        // The comparison is strictly greater, so an event stamped exactly at the cutoff is
        // excluded.
        final String _sql = "SELECT * FROM app_history_event_table WHERE timestamp > ?";
        final i_2 _statement = i_2.a(_sql, 1);
        _statement.a(1, timestamp);
        // Both the cursor and the statement are closed in finally, even if a column lookup throws.
        final Cursor _cursor = __db.query(_statement);
        try {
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
                AppEvent.AppEventKey _tmpKey = new AppEvent.AppEventKey(_tmpHash, _tmpPath);
                final AppEvent _item = new AppEvent(_tmpKey, _tmpName, _tmpType, _tmpTimestamp);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }
}
