package com.gallarix.core.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.gallarix.core.model.DevicePropertyModel;

import java.util.ArrayList;
import java.util.List;

/** Room implementation of DevicePropertyDao over table device_property. */
public class DevicePropertyDaoImpl extends DevicePropertyDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<DevicePropertyModel> __insertionAdapterOfDevicePropertyModel;

    public DevicePropertyDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDevicePropertyModel = new EntityInsertionAdapter<DevicePropertyModel>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `device_property`(`Id`,`threat_id`,`key`,`value`,`extra`,`last_sig_time`,`event_timestamp`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DevicePropertyModel value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.threatId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.threatId);
                }
                if (value.key == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.key);
                }
                if (value.value == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.value);
                }
                if (value.extra == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.extra);
                }
                if (value.lastSigTime == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, value.lastSigTime);
                }
                if (value.eventTimestamp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.eventTimestamp);
                }
            }
        };
    }

    @Override
    public void insertAll(List<DevicePropertyModel> items) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfDevicePropertyModel.insert(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public DevicePropertyModel getByKey(String key) {
        final String _sql = "SELECT * FROM device_property WHERE `key` = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        _argIndex++;
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _c1 = _cursor.getColumnIndexOrThrow("Id");
            final int _c2 = _cursor.getColumnIndexOrThrow("threat_id");
            final int _c3 = _cursor.getColumnIndexOrThrow("key");
            final int _c4 = _cursor.getColumnIndexOrThrow("value");
            final int _c5 = _cursor.getColumnIndexOrThrow("extra");
            final int _c6 = _cursor.getColumnIndexOrThrow("last_sig_time");
            final int _c7 = _cursor.getColumnIndexOrThrow("event_timestamp");
            final DevicePropertyModel _result;
            if (_cursor.moveToFirst()) {
                _result = new DevicePropertyModel();
                _result.id = (_cursor.isNull(_c1) ? null : _cursor.getLong(_c1));
                _result.threatId = _cursor.getString(_c2);
                _result.key = _cursor.getString(_c3);
                _result.value = _cursor.getString(_c4);
                _result.extra = _cursor.getString(_c5);
                _result.lastSigTime = (_cursor.isNull(_c6) ? null : _cursor.getLong(_c6));
                _result.eventTimestamp = (_cursor.isNull(_c7) ? null : _cursor.getLong(_c7));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DevicePropertyModel> getByKeys(List<String> keys) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM device_property WHERE `key` IN (");
        StringUtil.appendPlaceholders(_stringBuilder, keys.size());
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0 + keys.size());
        int _argIndex = 1;
        for (String _item : keys) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _c1 = _cursor.getColumnIndexOrThrow("Id");
            final int _c2 = _cursor.getColumnIndexOrThrow("threat_id");
            final int _c3 = _cursor.getColumnIndexOrThrow("key");
            final int _c4 = _cursor.getColumnIndexOrThrow("value");
            final int _c5 = _cursor.getColumnIndexOrThrow("extra");
            final int _c6 = _cursor.getColumnIndexOrThrow("last_sig_time");
            final int _c7 = _cursor.getColumnIndexOrThrow("event_timestamp");
            final List<DevicePropertyModel> _result = new ArrayList<DevicePropertyModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DevicePropertyModel _item = new DevicePropertyModel();
                _item.id = (_cursor.isNull(_c1) ? null : _cursor.getLong(_c1));
                _item.threatId = _cursor.getString(_c2);
                _item.key = _cursor.getString(_c3);
                _item.value = _cursor.getString(_c4);
                _item.extra = _cursor.getString(_c5);
                _item.lastSigTime = (_cursor.isNull(_c6) ? null : _cursor.getLong(_c6));
                _item.eventTimestamp = (_cursor.isNull(_c7) ? null : _cursor.getLong(_c7));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<DevicePropertyModel> getAll() {
        final String _sql = "SELECT * FROM device_property";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        int _argIndex = 1;
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _c1 = _cursor.getColumnIndexOrThrow("Id");
            final int _c2 = _cursor.getColumnIndexOrThrow("threat_id");
            final int _c3 = _cursor.getColumnIndexOrThrow("key");
            final int _c4 = _cursor.getColumnIndexOrThrow("value");
            final int _c5 = _cursor.getColumnIndexOrThrow("extra");
            final int _c6 = _cursor.getColumnIndexOrThrow("last_sig_time");
            final int _c7 = _cursor.getColumnIndexOrThrow("event_timestamp");
            final List<DevicePropertyModel> _result = new ArrayList<DevicePropertyModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DevicePropertyModel _item = new DevicePropertyModel();
                _item.id = (_cursor.isNull(_c1) ? null : _cursor.getLong(_c1));
                _item.threatId = _cursor.getString(_c2);
                _item.key = _cursor.getString(_c3);
                _item.value = _cursor.getString(_c4);
                _item.extra = _cursor.getString(_c5);
                _item.lastSigTime = (_cursor.isNull(_c6) ? null : _cursor.getLong(_c6));
                _item.eventTimestamp = (_cursor.isNull(_c7) ? null : _cursor.getLong(_c7));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /** Deletes the rows with these keys and returns them as they were. */
    @Override
    public List<DevicePropertyModel> deleteByKeys(List<String> keys) {
        __db.beginTransaction();
        try {
            final List<DevicePropertyModel> _deleted = getByKeys(keys);
            deleteRowsByKeys(keys);
            __db.setTransactionSuccessful();
            return _deleted;
        } finally {
            __db.endTransaction();
        }
    }

    private void deleteRowsByKeys(List<String> keys) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM device_property WHERE `key` IN (");
        StringUtil.appendPlaceholders(_stringBuilder, keys.size());
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _statement = __db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : keys) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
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
    public void deleteAll() {
        final String _sql = "DELETE FROM device_property";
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
