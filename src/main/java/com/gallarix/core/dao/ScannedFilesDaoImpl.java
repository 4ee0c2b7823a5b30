/*
 * Stores scan results in the scanned_files table and looks them up by app_key. insert writes one
 * model inside its own transaction through an INSERT OR REPLACE holder. getByAppKey binds the key
 * into a pooled query, maps only the first matching row into a new model, and returns null when
 * nothing matches. Both methods use the single RoomDatabase given to the constructor, where the
 * delete-by-key statement holder is also prepared.
 */
package com.gallarix.core.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.gallarix.core.model.ScannedFilesModel;

@SuppressWarnings({"unchecked", "deprecation"})
public class ScannedFilesDaoImpl extends ScannedFilesDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertionAdapter;

    private final SharedSQLiteStatement deleteByKeyQuery;

    public ScannedFilesDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ScannedFilesModel>(database) {
            @Override
            public String createQuery() {
                // Replacing on conflict means that saving a result whose key clashes with a stored
                // row overwrites that row.
                return "INSERT OR REPLACE INTO `scanned_files`(`Id`,`app_key`,`app_id`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ScannedFilesModel entity) {
                // Nullable fields bind SQL NULL, so placeholders 1 to 3 stay aligned with Id,
                // app_key and app_id.
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.id);
                }
                if (entity.appKey == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.appKey);
                }
                if (entity.appId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.appId);
                }
            }
        };
        this.deleteByKeyQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return " DELETE FROM scanned_files WHERE app_key = ?";
            }
        };
    }

    @Override
    public void insert(ScannedFilesModel scanRes) {
        // The single insert runs in a transaction, so endTransaction rolls back a write that
        // throws before setTransactionSuccessful.
        this.database.beginTransaction();
        try {
            insertionAdapter.insert(scanRes);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public ScannedFilesModel getByAppKey(String appKey) {
        final String _sql = "SELECT * FROM scanned_files WHERE app_key = ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null key binds NULL; because app_key = NULL never matches in SQL, the method then
        // returns null.
        if (appKey == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, appKey);
        }
        Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
            final int _cursorIndexOfAppKey = _cursor.getColumnIndexOrThrow("app_key");
            final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("app_id");
            final ScannedFilesModel _result;
            // Only the first row is read. If several rows share the key, the one the database
            // returns first wins and the rest are ignored.
            if (_cursor.moveToFirst()) {
                _result = new ScannedFilesModel();
                final Long _tmpId;
                // A NULL Id is kept as null instead of the 0 that getLong would give.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _result.id = _tmpId;
                final String _tmpAppKey;
                _tmpAppKey = _cursor.getString(_cursorIndexOfAppKey);
                _result.appKey = _tmpAppKey;
                final String _tmpAppId;
                _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                _result.appId = _tmpAppId;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor and the pooled query are released whether mapping returns a model,
            // returns null or throws.
            _cursor.close();
            _statement.release();
        }
    }
}
