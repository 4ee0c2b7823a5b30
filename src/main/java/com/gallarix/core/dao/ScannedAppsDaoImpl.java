/*
 * Implements the scanned-apps contract over the scanned_apps table of a RoomDatabase given at
 * construction. The constructor prepares insertion, per-row deletion and delete-all statement
 * holders once. insert writes a whole list in one transaction, and deleteAll borrows and returns
 * the shared DELETE statement around its own transaction. getAll and count run pooled queries
 * whose cursor and query are released in finally blocks. Each row carries an Id and an app_id,
 * mapped to the id and mAppId fields.
 */
package com.gallarix.core.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.gallarix.core.model.ScannedAppsModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class ScannedAppsDaoImpl extends ScannedAppsDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    private final SharedSQLiteStatement deleteAllQuery;

    public ScannedAppsDaoImpl(RoomDatabase database) {
        this.database = database;
        // INSERT OR REPLACE makes a row with a conflicting key overwrite the stored row instead of
        // failing the whole batch.
        this.insertionAdapter = new EntityInsertionAdapter<ScannedAppsModel>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `scanned_apps`(`Id`,`app_id`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ScannedAppsModel entity) {
                // A null id binds SQL NULL, which keeps app_id at placeholder 2.
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.id);
                }
                if (entity.mAppId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.mAppId);
                }
            }
        };
        // Deletes a single row by Id; a model with a null id binds NULL and, since Id = NULL is
        // never true, removes nothing.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ScannedAppsModel>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `scanned_apps` WHERE `Id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ScannedAppsModel entity) {
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.id);
                }
            }
        };
        this.deleteAllQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM scanned_apps";
            }
        };
    }

    @Override
    public void insert(List<ScannedAppsModel> apps) {
        // All entries of the list are written in one transaction. If any insert throws,
        // setTransactionSuccessful is skipped and endTransaction discards the rows already written
        // in this call.
        this.database.beginTransaction();
        try {
            insertionAdapter.insert(apps);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The shared statement is released in finally, after the transaction ends, so it is
        // returned even when the delete throws.
        final SupportSQLiteStatement stmt = deleteAllQuery.acquire();
        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllQuery.release(stmt);
        }
    }

    @Override
    public List<ScannedAppsModel> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM scanned_apps", 0);
        Cursor _cursor = database.query(_statement);
        try {
            // Indexes are resolved once by column name; getColumnIndexOrThrow fails fast if the
            // table lacks a column.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
            final int _cursorIndexOfMAppId = _cursor.getColumnIndexOrThrow("app_id");
            // getCount sizes the list up front, so adding each row does not have to grow the
            // backing array.
            final List<ScannedAppsModel> _result = new ArrayList<ScannedAppsModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ScannedAppsModel _item;
                _item = new ScannedAppsModel();
                final Long _tmpId;
                // Checked for NULL because getLong would turn it into 0, so a row without an Id
                // keeps a null id.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.id = _tmpId;
                final String _tmpMAppId;
                _tmpMAppId = _cursor.getString(_cursorIndexOfMAppId);
                _item.mAppId = _tmpMAppId;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs on every exit, also when row mapping throws, so neither the cursor nor the
            // pooled query is left open.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int count() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM scanned_apps", 0);
        final Cursor _cursor = database.query(_statement);
        try {
            int _result = 0;
            // COUNT(*) returns one row, holding 0 for an empty table; if no row came back at all,
            // the result would stay 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
