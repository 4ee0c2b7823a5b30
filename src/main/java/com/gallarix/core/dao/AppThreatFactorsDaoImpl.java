/*
 * Room-backed storage for app_threat_factors rows. Each row holds an app id, a package name, a
 * list of threat factors kept in one string column, two long time values and a state string.
 * Writes go through a reusable INSERT OR REPLACE adapter and a shared DELETE statement, each
 * inside its own transaction. Reads run pooled SELECT queries and map cursor rows back into
 * models. The list column passes through StringsListTypeConverter when it is written and again
 * when it is read.
 */
package com.gallarix.core.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.gallarix.core.model.AppThreatFactorsModel;
import com.gallarix.core.model.type_converters.StringsListTypeConverter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class AppThreatFactorsDaoImpl extends AppThreatFactorsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAppThreatFactorsModel;

  private final SharedSQLiteStatement __deleteByAppIdStatement;

  public AppThreatFactorsDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders 1 to 7 follow the column order in the INSERT. Null fields are bound as SQL
    // NULL. A clash on a key or unique constraint replaces the existing row.
    this.__insertionAdapterOfAppThreatFactorsModel = new EntityInsertionAdapter<AppThreatFactorsModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_threat_factors`(`Id`,`app_id`,`package_name`,`threat_factors`,`last_update`,`valid_until`,`state`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppThreatFactorsModel value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.appId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.appId);
        }
        if (value.packageName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.packageName);
        }
        final String _tmp;
        // The list is flattened to a single string before binding; if the converter returns null,
        // the column is stored as NULL.
        _tmp = StringsListTypeConverter.listToString(value.threatFactors);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.getLastUpdate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getLastUpdate());
        }
        if (value.getValidUntil() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getValidUntil());
        }
        if (value.state == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.state);
        }
      }
    };
    // The statement is compiled once and shared. acquire and release in deleteByAppId hand out and
    // return it for each call.
    this.__deleteByAppIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = " DELETE FROM app_threat_factors WHERE app_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(AppThreatFactorsModel appThreatFactors) {
    __db.beginTransaction();
    try {
      // An exception skips setTransactionSuccessful, so endTransaction rolls the insert back.
      __insertionAdapterOfAppThreatFactorsModel.insert(appThreatFactors);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByAppId(String appId) {
    // The statement is acquired before the transaction opens and released after it ends, even when
    // the delete throws.
    final SupportSQLiteStatement _stmt = __deleteByAppIdStatement.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null appId is bound as SQL NULL. Because app_id = NULL is never true, that call deletes
      // nothing.
      if (appId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, appId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteByAppIdStatement.release(_stmt);
    }
  }

  @Override
  public List<AppThreatFactorsModel> findAll() {
    final String _sql = "SELECT * FROM app_threat_factors";
    // The query takes no arguments, but it still comes from the pool and is released in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("app_id");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfThreatFactors = _cursor.getColumnIndexOrThrow("threat_factors");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("last_update");
      final int _cursorIndexOfValidUntil = _cursor.getColumnIndexOrThrow("valid_until");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      // The cursor's row count sizes the list up front. An empty table gives an empty list, not
      // null.
      final List<AppThreatFactorsModel> _result = new ArrayList<AppThreatFactorsModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AppThreatFactorsModel _item;
        _item = new AppThreatFactorsModel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.appId = _cursor.getString(_cursorIndexOfAppId);
        _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmp;
        // The threat factor column has no isNull check, so the converter alone decides what list,
        // if any, a NULL column becomes.
        _tmp = _cursor.getString(_cursorIndexOfThreatFactors);
        _item.threatFactors = StringsListTypeConverter.stringToList(_tmp);
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _item.setLastUpdate(null);
        } else {
          _item.setLastUpdate(_cursor.getLong(_cursorIndexOfLastUpdate));
        }
        if (_cursor.isNull(_cursorIndexOfValidUntil)) {
          _item.setValidUntil(null);
        } else {
          _item.setValidUntil(_cursor.getLong(_cursorIndexOfValidUntil));
        }
        // state, appId and packageName are copied straight from the cursor, while the two time
        // columns are checked so that NULL maps to a null Long.
        _item.state = _cursor.getString(_cursorIndexOfState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AppThreatFactorsModel findByAppId(String appId) {
    // A null appId is bound as SQL NULL and matches no row, so the method then returns null.
    final String _sql = "SELECT * FROM app_threat_factors WHERE app_id = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (appId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, appId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("app_id");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfThreatFactors = _cursor.getColumnIndexOrThrow("threat_factors");
      final int _cursorIndexOfLastUpdate = _cursor.getColumnIndexOrThrow("last_update");
      final int _cursorIndexOfValidUntil = _cursor.getColumnIndexOrThrow("valid_until");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final AppThreatFactorsModel _result;
      // Only the first row is mapped, and any further rows for the same app id are ignored; no
      // match returns null.
      if(_cursor.moveToFirst()) {
        _result = new AppThreatFactorsModel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        _result.appId = _cursor.getString(_cursorIndexOfAppId);
        _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfThreatFactors);
        _result.threatFactors = StringsListTypeConverter.stringToList(_tmp);
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _result.setLastUpdate(null);
        } else {
          _result.setLastUpdate(_cursor.getLong(_cursorIndexOfLastUpdate));
        }
        if (_cursor.isNull(_cursorIndexOfValidUntil)) {
          _result.setValidUntil(null);
        } else {
          _result.setValidUntil(_cursor.getLong(_cursorIndexOfValidUntil));
        }
        _result.state = _cursor.getString(_cursorIndexOfState);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query here frees both on every exit path.
      _cursor.close();
      _statement.release();
    }
  }
}
