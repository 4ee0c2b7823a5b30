package com.gallarix.core.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.gallarix.core.model.EventMsg;

import java.util.ArrayList;
import java.util.List;

/** Room implementation of EventMsgDao over table event_msg. */
public class EventMsgDaoImpl extends EventMsgDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<EventMsg> __insertionAdapterOfEventMsg;

    public EventMsgDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEventMsg = new EntityInsertionAdapter<EventMsg>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `event_msg`(`Id`,`type`,`data`,`retry_count`,`ttl`,`priority`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, EventMsg value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.type == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.type);
                }
                if (value.data == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.data);
                }
                if (value.getRetryCount() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, value.getRetryCount());
                }
                if (value.getTtl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.getTtl());
                }
                if (value.getPriority() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.getPriority());
                }
            }
        };
    }

    @Override
    public void insert(EventMsg msg) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfEventMsg.insert(msg);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(EventMsg msg) {
        final SupportSQLiteStatement _statement = __db.compileStatement("DELETE FROM `event_msg` WHERE `Id` = ?");
        if (msg.id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindLong(1, msg.id);
        }
        __db.beginTransaction();
        try {
            _statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<EventMsg> getAll() {
        final String _sql = "SELECT * FROM event_msg ORDER BY priority DESC, ttl ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        int _argIndex = 1;
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _c1 = _cursor.getColumnIndexOrThrow("Id");
            final int _c2 = _cursor.getColumnIndexOrThrow("type");
            final int _c3 = _cursor.getColumnIndexOrThrow("data");
            final int _c4 = _cursor.getColumnIndexOrThrow("retry_count");
            final int _c5 = _cursor.getColumnIndexOrThrow("ttl");
            final int _c6 = _cursor.getColumnIndexOrThrow("priority");
            final List<EventMsg> _result = new ArrayList<EventMsg>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EventMsg _item = new EventMsg();
                _item.id = (_cursor.isNull(_c1) ? null : _cursor.getLong(_c1));
                _item.type = _cursor.getString(_c2);
                _item.data = _cursor.getString(_c3);
                _item.setRetryCount((_cursor.isNull(_c4) ? null : _cursor.getInt(_c4)));
                _item.setTtl((_cursor.isNull(_c5) ? null : _cursor.getLong(_c5)));
                _item.setPriority((_cursor.isNull(_c6) ? null : _cursor.getInt(_c6)));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int count() {
        final String _sql = "SELECT COUNT(*) FROM event_msg";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        int _argIndex = 1;
        final Cursor _cursor = __db.query(_statement);
        try {
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void clear() {
        final String _sql = "DELETE FROM event_msg";
        final SupportSQLiteStatement _statement = __db.compileStatement(_sql);
        int _argIndex = 1;
        __db.beginTransaction();
        try {
            _statement.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
