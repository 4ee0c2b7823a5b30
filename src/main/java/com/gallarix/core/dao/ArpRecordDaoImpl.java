/*
 * Room-backed storage for arp_records rows keyed by ssid, bssid and gateway IP, with the gateway
 * MAC and a last update time. The constructor compiles an INSERT OR REPLACE adapter and two shared
 * DELETE statements once. Each write call runs in its own transaction and returns its statement in
 * a finally block. findRecord binds the three key parts to a pooled query and maps at most one
 * row.
 */
package com.gallarix.core.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.gallarix.core.model.ArpRecordModel;

@SuppressWarnings("unchecked")
public class ArpRecordDaoImpl extends ArpRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfArpRecordModel;

  private final SharedSQLiteStatement __deleteByKeyStatement;

  private final SharedSQLiteStatement __deleteOlderStatement;

  public ArpRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders 1 to 6 follow the column list, and null fields become SQL NULL. A clash on a
    // key or unique constraint replaces the old row instead of failing.
    this.__insertionAdapterOfArpRecordModel = new EntityInsertionAdapter<ArpRecordModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `arp_records`(`Id`,`ssid`,`bssid`,`gw_ip`,`gw_mac`,`last_update`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ArpRecordModel value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.ssid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.ssid);
        }
        if (value.bssid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.bssid);
        }
        if (value.gwIp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.gwIp);
        }
        if (value.gwMac == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.gwMac);
        }
        if (value.getLastUpdate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getLastUpdate());
        }
      }
    };
    this.__deleteByKeyStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // All three key parts must match. If any argument is null it is bound as NULL, which never
        // compares equal, so that call deletes nothing.
        final String _query = "DELETE FROM arp_records WHERE ssid = ? AND bssid = ? AND gw_ip = ?";
        return _query;
      }
    };
    this.__deleteOlderStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The comparison is strict. With olderThan set to 1000, a row at 999 is deleted and a row
        // at 1000 is kept. Rows whose last_update is NULL never satisfy the comparison and remain.
        final String _query = "DELETE FROM arp_records WHERE last_update < ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(ArpRecordModel record) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfArpRecordModel.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByKey(String ssid, String bssid, String gwIp) {
    // The shared statement is taken before the transaction and released only after endTransaction,
    // so it is returned even on failure.
    final SupportSQLiteStatement _stmt = __deleteByKeyStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (ssid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, ssid);
      }
      _argIndex = 2;
      if (bssid == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, bssid);
      }
      _argIndex = 3;
      if (gwIp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, gwIp);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteByKeyStatement.release(_stmt);
    }
  }

  @Override
  public void deleteOlderThan(long olderThan) {
    final SupportSQLiteStatement _stmt = __deleteOlderStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The primitive long cannot be null, so it is always bound directly.
      _stmt.bindLong(_argIndex, olderThan);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteOlderStatement.release(_stmt);
    }
  }

  @Override
  public ArpRecordModel findRecord(String ssid, String bssid, String gwIp) {
    final String _sql = "SELECT * FROM arp_records WHERE ssid = ? AND bssid = ? AND gw_ip = ?";
    // The three bindings mirror deleteByKey. A null key part therefore matches nothing and the
    // lookup returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (ssid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ssid);
    }
    _argIndex = 2;
    if (bssid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bssid);
    }
    _argIndex = 3;
    if (gwIp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, gwIp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final int _cursorIndexOfBssid = _cursor.getColumnIndexOrThrow("bssid");
      final int _cursorIndexOfGwIp = _cursor.getColumnIndexOrThrow("gw_ip");
      final int _cursorIndexOfGwMac = _cursor.getColumnIndexOrThrow("gw_mac");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("last_update");
      final ArpRecordModel _result;
      // Only the first matching row is mapped; no match returns null.
      if(_cursor.moveToFirst()) {
        _result = new ArpRecordModel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        _result.ssid = _cursor.getString(_cursorIndexOfSsid);
        _result.bssid = _cursor.getString(_cursorIndexOfBssid);
        _result.gwIp = _cursor.getString(_cursorIndexOfGwIp);
        _result.gwMac = _cursor.getString(_cursorIndexOfGwMac);
        // last_update is checked for NULL so that it maps to a null Long instead of 0. The string
        // columns are read directly.
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _result.setLastUpdate(null);
        } else {
          _result.setLastUpdate(_cursor.getLong(_cursorIndexOfLastUpdate));
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
