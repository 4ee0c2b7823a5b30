/*
 * Stores and reads BasicThreat rows in the basic_threats table through a Room database. The
 * constructor builds two reusable statements: an insert-or-replace whose bind step maps each of
 * the seventeen fields to a numbered placeholder, and a delete keyed on threat_id. Writes run
 * between beginTransaction and endTransaction, and endTransaction commits only if
 * setTransactionSuccessful was reached, so a thrown exception rolls the change back. Reads bind
 * their arguments into a pooled RoomSQLiteQuery, walk the cursor, and in finally close the cursor
 * and return the query to the pool. Nullable Boolean fields are stored as 1, 0 or NULL and read
 * back the same way.
 */
package com.gallarix.core.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.gallarix.core.model.BasicThreat;

import java.util.ArrayList;
import java.util.List;

public class BasicThreatDaoImpl extends ThreatDao {
  /**
   * Database handle used by every method; both statements built in the constructor are tied to it.
   */
  private final RoomDatabase __db;
  /**
   * Writes one BasicThreat per insert call; the OR REPLACE clause means a row that clashes on a
   * primary or unique key is replaced instead of raising a conflict.
   */
  private final EntityInsertionAdapter<BasicThreat> __insertionAdapterOfBasicThreat;
  /**
   * Shared delete statement. Callers must acquire it before binding and release it afterwards, as
   * deleteThreatById does in its finally block.
   */
  private final SharedSQLiteStatement __deletionAdapterOfBasicThreat;

  public BasicThreatDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBasicThreat = new EntityInsertionAdapter<BasicThreat>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder indexes used in bind: Id is 1, threat_id is
        // 2, and so on up to detectedByFastAnalysis at 17. Adding a column means extending both
        // this list and the index sequence in bind.
        return "INSERT OR REPLACE INTO `basic_threats`(`Id`,`threat_id`,`threat_type`,`threat_on`,`threat_off`,`timestamp`,`active`,`removed`,`description`,`detected_on_server`,`actions_parameters`,`package_name`,`app_name`,`key`,`value`,`title`,`detectedByFastAnalysis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BasicThreat value) {
        // A null id is bound as NULL rather than unboxed, since unboxing a null Long would throw a
        // NullPointerException.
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
        if (value.threatType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.threatType);
        }
        if (value.threatOn == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.threatOn);
        }
        if (value.threatOff == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.threatOff);
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getTimestamp());
        }
        // Each nullable Boolean becomes 1, 0 or NULL. For example, Boolean.TRUE binds 1,
        // Boolean.FALSE binds 0, and null binds NULL, so the three states stay distinct when read
        // back.
        final Integer _tmp;
        _tmp = value.getActive() == null ? null : (value.getActive() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = value.getRemoved() == null ? null : (value.getRemoved() ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_1);
        }
        if (value.description == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.description);
        }
        final Integer _tmp_2;
        _tmp_2 = value.getDetectedOnServer() == null ? null : (value.getDetectedOnServer() ? 1 : 0);
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp_2);
        }
        if (value.actionsParameters == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.actionsParameters);
        }
        if (value.packageName == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.packageName);
        }
        if (value.appName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.appName);
        }
        if (value.key == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.key);
        }
        if (value.value == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.value);
        }
        if (value.title == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.title);
        }
        final Integer _tmp_3;
        _tmp_3 = value.getDetectedByFastAnalysis() == null ? null : (value.getDetectedByFastAnalysis() ? 1 : 0);
        if (_tmp_3 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_3);
        }
      }
    };
    this.__deletionAdapterOfBasicThreat = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on threat_id, not on Id, so every row with that threat_id is removed.
        return "DELETE FROM basic_threats WHERE threat_id = ?";
      }
    };
  }

  @Override
  public void insertThreat(final BasicThreat threat) {
    // Wrapping the insert in a transaction means a failure inside insert leaves no partial write
    // behind.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBasicThreat.insert(threat);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteThreatById(final String threatId) {
    // The statement is acquired before the transaction starts and released last in finally, so it
    // goes back to the adapter even if binding or execution throws.
    final SupportSQLiteStatement _stmt = __deletionAdapterOfBasicThreat.acquire();
    __db.beginTransaction();
    try {
      // A null threatId binds NULL. In SQL, threat_id = NULL is never true, so the delete then
      // removes nothing.
      if (threatId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, threatId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deletionAdapterOfBasicThreat.release(_stmt);
    }
  }

  @Override
  public List<BasicThreat> findThreatsByType(final String threatType) {
    // Returns every matching row in cursor order. No match gives an empty list, never null.
    final String _sql = "SELECT * FROM basic_threats WHERE threat_type = ? ";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // A null threatType binds NULL, which matches no row, so the list comes back empty.
    if (threatType == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, threatType);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if the table has no column of that name.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfThreatId = _cursor.getColumnIndexOrThrow("threat_id");
      final int _cursorIndexOfThreatType = _cursor.getColumnIndexOrThrow("threat_type");
      final int _cursorIndexOfThreatOn = _cursor.getColumnIndexOrThrow("threat_on");
      final int _cursorIndexOfThreatOff = _cursor.getColumnIndexOrThrow("threat_off");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
      final int _cursorIndexOfRemoved = _cursor.getColumnIndexOrThrow("removed");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfDetectedOnServer = _cursor.getColumnIndexOrThrow("detected_on_server");
      final int _cursorIndexOfActionsParameters = _cursor.getColumnIndexOrThrow("actions_parameters");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("app_name");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDetectedByFastAnalysis = _cursor.getColumnIndexOrThrow("detectedByFastAnalysis");
      // The list is presized to the row count so it does not grow while being filled.
      final List<BasicThreat> _result = new ArrayList<BasicThreat>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BasicThreat _item;
        _item = new BasicThreat();
        // Numeric columns are checked with isNull first, because getLong could return 0 for a NULL
        // cell and so turn a missing value into one that looks real.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        // String columns need no null check, because getString returns null for a NULL cell.
        _item.threatId = _cursor.getString(_cursorIndexOfThreatId);
        _item.threatType = _cursor.getString(_cursorIndexOfThreatType);
        _item.threatOn = _cursor.getString(_cursorIndexOfThreatOn);
        _item.threatOff = _cursor.getString(_cursorIndexOfThreatOff);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _item.setTimestamp(_tmp);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfActive)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
        }
        final Boolean _tmp_2;
        // Any nonzero integer reads as true and NULL stays null. For example, 2 gives true and 0
        // gives false.
        _tmp_2 = _tmp_1 == null ? null : _tmp_1 != 0;
        _item.setActive(_tmp_2);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfRemoved)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfRemoved);
        }
        final Boolean _tmp_4;
        _tmp_4 = _tmp_3 == null ? null : _tmp_3 != 0;
        _item.setRemoved(_tmp_4);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDetectedOnServer)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfDetectedOnServer);
        }
        final Boolean _tmp_6;
        _tmp_6 = _tmp_5 == null ? null : _tmp_5 != 0;
        _item.setDetectedOnServer(_tmp_6);
        _item.actionsParameters = _cursor.getString(_cursorIndexOfActionsParameters);
        _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.appName = _cursor.getString(_cursorIndexOfAppName);
        _item.key = _cursor.getString(_cursorIndexOfKey);
        _item.value = _cursor.getString(_cursorIndexOfValue);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfDetectedByFastAnalysis)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfDetectedByFastAnalysis);
        }
        final Boolean _tmp_8;
        _tmp_8 = _tmp_7 == null ? null : _tmp_7 != 0;
        _item.setDetectedByFastAnalysis(_tmp_8);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally returns the pooled query even if a
      // column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean hasThreatOfType(final String threatId, final String threatType) {
    // COUNT(*) > 0 makes SQLite return a single row holding 1 or 0, so the answer does not depend
    // on how many rows match.
    final String _sql = "SELECT COUNT(*) > 0 FROM basic_threats WHERE threat_type = ? AND threat_id=?";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Arguments bind in SQL order, type first and then id, which is the reverse of the method's
    // parameter order.
    if (threatType == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, threatType);
    }
    if (threatId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, threatId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final boolean _result;
      // An aggregate without GROUP BY yields one row, so the else branch serves only as a fallback
      // that reports false.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BasicThreat findThreatById(final String threatId) {
    // Uses the same column mapping as findThreatsByType, but only the first row is read. If
    // several rows share the threat_id, the rest are ignored; no match, including a null threatId,
    // returns null.
    final String _sql = "SELECT * FROM basic_threats WHERE threat_id = ? ";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    if (threatId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, threatId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfThreatId = _cursor.getColumnIndexOrThrow("threat_id");
      final int _cursorIndexOfThreatType = _cursor.getColumnIndexOrThrow("threat_type");
      final int _cursorIndexOfThreatOn = _cursor.getColumnIndexOrThrow("threat_on");
      final int _cursorIndexOfThreatOff = _cursor.getColumnIndexOrThrow("threat_off");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfActive = _cursor.getColumnIndexOrThrow("active");
      final int _cursorIndexOfRemoved = _cursor.getColumnIndexOrThrow("removed");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfDetectedOnServer = _cursor.getColumnIndexOrThrow("detected_on_server");
      final int _cursorIndexOfActionsParameters = _cursor.getColumnIndexOrThrow("actions_parameters");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("app_name");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDetectedByFastAnalysis = _cursor.getColumnIndexOrThrow("detectedByFastAnalysis");
      final BasicThreat _result;
      if(_cursor.moveToFirst()) {
        _result = new BasicThreat();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        _result.threatId = _cursor.getString(_cursorIndexOfThreatId);
        _result.threatType = _cursor.getString(_cursorIndexOfThreatType);
        _result.threatOn = _cursor.getString(_cursorIndexOfThreatOn);
        _result.threatOff = _cursor.getString(_cursorIndexOfThreatOff);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _result.setTimestamp(_tmp);
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfActive)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
        }
        final Boolean _tmp_2;
        _tmp_2 = _tmp_1 == null ? null : _tmp_1 != 0;
        _result.setActive(_tmp_2);
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfRemoved)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfRemoved);
        }
        final Boolean _tmp_4;
        _tmp_4 = _tmp_3 == null ? null : _tmp_3 != 0;
        _result.setRemoved(_tmp_4);
        _result.description = _cursor.getString(_cursorIndexOfDescription);
        final Integer _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDetectedOnServer)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getInt(_cursorIndexOfDetectedOnServer);
        }
        final Boolean _tmp_6;
        _tmp_6 = _tmp_5 == null ? null : _tmp_5 != 0;
        _result.setDetectedOnServer(_tmp_6);
        _result.actionsParameters = _cursor.getString(_cursorIndexOfActionsParameters);
        _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.appName = _cursor.getString(_cursorIndexOfAppName);
        _result.key = _cursor.getString(_cursorIndexOfKey);
        _result.value = _cursor.getString(_cursorIndexOfValue);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        final Integer _tmp_7;
        if (_cursor.isNull(_cursorIndexOfDetectedByFastAnalysis)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getInt(_cursorIndexOfDetectedByFastAnalysis);
        }
        final Boolean _tmp_8;
        _tmp_8 = _tmp_7 == null ? null : _tmp_7 != 0;
        _result.setDetectedByFastAnalysis(_tmp_8);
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
