/*
 * Stores and reads app_change rows, each holding a package name, a version, a count and a
 * millisecond timestamp, on top of the given Room database. The constructor builds the insert,
 * update and delete statements once so every call reuses them. Insert and update each wrap one
 * adapter call in a transaction, the purge runs a prepared DELETE in its own transaction, and the
 * lookup binds a pooled query and maps the first matching row into a model. Each acquired
 * statement, pooled query and cursor is released or closed in a finally block.
 */
package com.gallarix.core.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.gallarix.core.model.AppChangeModel;

@SuppressWarnings("unchecked")
public class AppChangeDaoImpl extends AppChangeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAppChangeModel;

  private final SharedSQLiteStatement __deleteOldStatement;

  private final SharedSQLiteStatement __deleteAllStatement;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAppChangeModel;

  public AppChangeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE makes a row that clashes with an existing key or unique constraint replace
    // the old row instead of raising an error; bind fills placeholders 1 to 5 in column order and
    // writes SQL NULL for each null field.
    this.__insertionAdapterOfAppChangeModel = new EntityInsertionAdapter<AppChangeModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `app_change`(`Id`,`package_name`,`version`,`count`,`timestamp`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppChangeModel value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.packageName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.packageName);
        }
        if (value.version == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.version);
        }
        if (value.getCount() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCount());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getTimestamp());
        }
      }
    };
    // The update binds all five columns and then binds the id again at position 6 for the WHERE
    // clause. With a null id, WHERE Id = NULL matches no row, so nothing is updated. OR ABORT
    // makes a constraint violation fail the statement.
    this.__updateAdapterOfAppChangeModel = new EntityDeletionOrUpdateAdapter<AppChangeModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `app_change` SET `Id` = ?,`package_name` = ?,`version` = ?,`count` = ?,`timestamp` = ? WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AppChangeModel value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.packageName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.packageName);
        }
        if (value.version == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.version);
        }
        if (value.getCount() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCount());
        }
        if (value.getTimestamp() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getTimestamp());
        }
        if (value.id == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.id);
        }
      }
    };
    this.__deleteOldStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The timestamp is in milliseconds and is divided by 1000 to compare with the epoch
        // seconds from strftime. Example: now is 200,000 s and the timestamp is 100,000,000 ms, so
        // 100,000 s; the difference of 100,000 exceeds 86,400 and the row is deleted. A timestamp
        // of 150,000,000 gives 50,000, so that row is kept. A NULL timestamp makes the expression
        // NULL, so that row is never deleted.
        final String _query = "DELETE FROM app_change WHERE strftime('%s','now') - timestamp/1000 > 24*60*60";
        return _query;
      }
    };
    this.__deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM app_change";
        return _query;
      }
    };
  }

  @Override
  public void insert(AppChangeModel app) {
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // write back.
      __insertionAdapterOfAppChangeModel.insert(app);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(AppChangeModel app) {
    __db.beginTransaction();
    try {
      // handle binds the model and runs the UPDATE; when no Id matches, the call changes nothing
      // and does not fail.
      __updateAdapterOfAppChangeModel.handle(app);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Only removes entries whose timestamp is older than one day
  @Override
  public void deleteAll() {
    // The shared statement is acquired before the transaction and released only after
    // endTransaction, so later calls can reuse the compiled statement.
    final SupportSQLiteStatement _stmt = __deleteOldStatement.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteOldStatement.release(_stmt);
    }
  }

  @Override
  public AppChangeModel getByPackageAndVersion(String packageName, String version) {
    // Both parameters become SQL NULL when null. Since NULL = NULL is never true in SQL, a null
    // package name or version finds no row and the method returns null.
    final String _sql = "SELECT * FROM app_change WHERE package_name = ? AND version = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (packageName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, packageName);
    }
    _argIndex = 2;
    if (version == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, version);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved by name once per query; getColumnIndexOrThrow throws if the
      // result lacks any of these columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfVersion = _cursor.getColumnIndexOrThrow("version");
      final int _cursorIndexOfCount = _cursor.getColumnIndexOrThrow("count");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final AppChangeModel _result;
      // Only the first row is mapped, so further rows with the same package and version are
      // ignored. An empty result yields null.
      if(_cursor.moveToFirst()) {
        _result = new AppChangeModel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        // The string columns are read without an isNull check, unlike the numeric ones, which are
        // checked so that NULL stays null rather than becoming 0.
        _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.version = _cursor.getString(_cursorIndexOfVersion);
        if (_cursor.isNull(_cursorIndexOfCount)) {
          _result.setCount(null);
        } else {
          _result.setCount(_cursor.getInt(_cursorIndexOfCount));
        }
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _result.setTimestamp(null);
        } else {
          _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query here frees both even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
