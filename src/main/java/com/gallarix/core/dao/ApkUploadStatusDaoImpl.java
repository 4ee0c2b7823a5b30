/*
 * Runs SQL against the apk_upload_status table of a RoomDatabase passed in at construction. The
 * constructor builds the reusable statement holders once. deleteByAppId borrows the shared DELETE
 * statement, runs it inside a transaction and hands it back. getAll and count each acquire a
 * pooled query, read the cursor, and release both in a finally block. getAll maps each row, column
 * by column, into a new model object.
 */
package com.gallarix.core.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.gallarix.core.model.ApkUploadStatusModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class ApkUploadStatusDaoImpl extends ApkUploadStatusDao {
    private final RoomDatabase database;

    // Holds the INSERT OR REPLACE statement for all three columns, so a row whose key already
    // exists is overwritten instead of raising a constraint error.
    private final EntityInsertionAdapter insertionAdapter;

    // Shared holder for the delete-by-app statement, so repeated deletes reuse one compiled
    // statement instead of preparing it on each call.
    private final SharedSQLiteStatement deleteByAppIdQuery;

    public ApkUploadStatusDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ApkUploadStatusModel>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `apk_upload_status`(`Id`,`app_id`,`status`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, ApkUploadStatusModel entity) {
                // Each nullable field is bound as SQL NULL when absent, which keeps placeholder
                // positions 1 to 3 aligned with the column list.
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.id);
                }
                if (entity.appId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.appId);
                }
                if (entity.status == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.status);
                }
            }
        };
        this.deleteByAppIdQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM apk_upload_status WHERE app_id= ? ";
            }
        };
    }

    @Override
    public void deleteByAppId(final String appId) {
        // The statement is acquired before the transaction and released in the finally block, so
        // it is handed back even if the delete throws.
        final SupportSQLiteStatement stmt = deleteByAppIdQuery.acquire();
        this.database.beginTransaction();
        try {
            // A null appId binds NULL, and since app_id = NULL is never true in SQL, the call then
            // deletes nothing.
            if (appId == null) {
                stmt.bindNull(1);
            } else {
                stmt.bindString(1, appId);
            }
            stmt.executeUpdateDelete();
            // This is only reached when the delete returned normally; if executeUpdateDelete
            // throws, endTransaction rolls the change back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByAppIdQuery.release(stmt);
        }
    }

    @Override
    public List<ApkUploadStatusModel> getAll() {
        final String _sql = "SELECT * FROM apk_upload_status";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = database.query(_statement);
        try {
            // Column positions are looked up once by name before the loop; a missing column makes
            // getColumnIndexOrThrow throw instead of reading the wrong field.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
            final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("app_id");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final List<ApkUploadStatusModel> _result = new ArrayList<ApkUploadStatusModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ApkUploadStatusModel _item;
                _item = new ApkUploadStatusModel();
                final Long _tmpId;
                // The Id column is checked for NULL because getLong would return 0 for it, so a
                // missing id stays null rather than becoming 0.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.id = _tmpId;
                final String _tmpAppId;
                // getString already yields null for a NULL column, so the text fields need no
                // separate check.
                _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                _item.appId = _tmpAppId;
                final String _tmpStatus;
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                _item.status = _tmpStatus;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query happen on every exit path,
            // including an exception while mapping rows.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int count() {
        final String _sql = "SELECT COUNT(*) FROM apk_upload_status";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            int _result = 0;
            // COUNT(*) yields one row, which holds 0 for an empty table; if the cursor had no row
            // at all, the method would still return 0.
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
