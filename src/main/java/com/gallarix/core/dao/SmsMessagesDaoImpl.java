/*
 * Keeps a local table of SMS message references behind the RoomDatabase passed in. Each row holds
 * an Id plus a message id, a thread id and a date, all stored as text. The constructor builds an
 * INSERT OR REPLACE holder, a delete-by-Id holder and a shared delete-all statement. insert and
 * deleteAll each wrap their write in a transaction that commits only if the write returns
 * normally. getAll runs one pooled SELECT, maps every row into a new model, and releases the
 * cursor and query in a finally block.
 */
package com.gallarix.core.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.gallarix.core.model.SMSMessagesModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class SmsMessagesDaoImpl extends SmsMessagesDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    private final SharedSQLiteStatement deleteAllQuery;

    public SmsMessagesDaoImpl(RoomDatabase database) {
        this.database = database;
        // On insert, a conflicting key overwrites the stored row instead of raising a constraint
        // error.
        this.insertionAdapter = new EntityInsertionAdapter<SMSMessagesModel>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `sms_messages`(`Id`,`msg_id`,`msg_thread_id`,`msg_date`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SMSMessagesModel entity) {
                // Each null field binds SQL NULL. msg_date is bound as a string like the ids, so
                // no date conversion happens here.
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.id);
                }
                if (entity.mMsgId == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.mMsgId);
                }
                if (entity.mMsgThreadId == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.mMsgThreadId);
                }
                if (entity.mMsgDate == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.mMsgDate);
                }
            }
        };
        // Removes one row by Id; a model with a null id matches no row because Id = NULL is never
        // true.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<SMSMessagesModel>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `sms_messages` WHERE `Id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, SMSMessagesModel entity) {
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
                return "DELETE FROM sms_messages";
            }
        };
    }

    @Override
    public void insert(SMSMessagesModel smsMessagesModel) {
        // If insertionAdapter.insert throws, setTransactionSuccessful is skipped and
        // endTransaction rolls the insert back.
        this.database.beginTransaction();
        try {
            insertionAdapter.insert(smsMessagesModel);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released after it ends, in finally,
        // so it is returned even on failure.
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
    public List<SMSMessagesModel> getAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sms_messages", 0);
        final Cursor _cursor = database.query(_statement);
        try {
            // All four column indexes are fetched by name before iterating; a table lacking one of
            // them makes this throw before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
            final int _cursorIndexOfMMsgId = _cursor.getColumnIndexOrThrow("msg_id");
            final int _cursorIndexOfMMsgThreadId = _cursor.getColumnIndexOrThrow("msg_thread_id");
            final int _cursorIndexOfMMsgDate = _cursor.getColumnIndexOrThrow("msg_date");
            final List<SMSMessagesModel> _result = new ArrayList<SMSMessagesModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SMSMessagesModel _item;
                _item = new SMSMessagesModel();
                final Long _tmpId;
                // Id is read as nullable, so a NULL column stays null instead of the 0 that
                // getLong returns.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.id = _tmpId;
                final String _tmpMMsgId;
                // getString returns null for a NULL column, so the text fields need no check.
                _tmpMMsgId = _cursor.getString(_cursorIndexOfMMsgId);
                _item.mMsgId = _tmpMMsgId;
                final String _tmpMMsgThreadId;
                _tmpMMsgThreadId = _cursor.getString(_cursorIndexOfMMsgThreadId);
                _item.mMsgThreadId = _tmpMMsgThreadId;
                final String _tmpMMsgDate;
                _tmpMMsgDate = _cursor.getString(_cursorIndexOfMMsgDate);
                _item.mMsgDate = _tmpMMsgDate;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both resources are released on every path out of the try, including an exception
            // while mapping.
            _cursor.close();
            _statement.release();
        }
    }
}
