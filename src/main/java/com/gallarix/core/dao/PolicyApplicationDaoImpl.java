/*
 * Room-style implementation of the application DAO over the application_policy table, whose
 * columns are Id, policy, package_name, certificates and sha. Each write runs in its own
 * transaction that is marked successful only after the statement completes, so an exception rolls
 * it back. Delete statements come from shared, reusable statements that are released in finally.
 * Reads map each cursor row onto a new model, turning the certificates text back into a list with
 * StringsListTypeConverter, the same converter insert uses to flatten it.
 */
package com.gallarix.core.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.gallarix.core.model.PolicyApplicationModel;
import com.gallarix.core.model.type_converters.StringsListTypeConverter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class PolicyApplicationDaoImpl extends PolicyApplicationDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertAdapter;

  /**
   * A shared statement hands out its compiled statement through acquire and gets it back through
   * release.
   */
  private final SharedSQLiteStatement deleteByPackageNameStatement;

  private final SharedSQLiteStatement deleteByShaStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public PolicyApplicationDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<PolicyApplicationModel>(database) {
      @Override
      public String createQuery() {
        // With INSERT OR REPLACE, a row that clashes with a unique constraint makes SQLite delete
        // the old row and insert this one instead of failing; upsert relies on this to write back
        // a stored model.
        return "INSERT OR REPLACE INTO `application_policy`(`Id`,`policy`,`package_name`,`certificates`,`sha`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PolicyApplicationModel value) {
        // Each nullable field binds SQL NULL explicitly, because the string and long bind methods
        // take only non-null values.
        if (value.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.id);
        }
        if (value.policy == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.policy);
        }
        if (value.packageName == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.packageName);
        }
        final String _tmp;
        // The certificates list is stored as the single string the converter returns, and a null
        // result is stored as NULL.
        _tmp = StringsListTypeConverter.listToString(value.certificates);
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        if (value.sha == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.sha);
        }
      }
    };
    this.deleteByPackageNameStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM application_policy WHERE package_name= ? ";
      }
    };
    this.deleteByShaStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM application_policy WHERE sha= ? ";
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM application_policy";
      }
    };
  }

  @Override
  public void insert(PolicyApplicationModel app) {
    // If setTransactionSuccessful is never reached, endTransaction rolls back, so a failing insert
    // leaves the table unchanged.
    database.beginTransaction();
    try {
      insertAdapter.insert(app);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByPackageName(String packageName) {
    final SupportSQLiteStatement _stmt = deleteByPackageNameStatement.acquire();
    database.beginTransaction();
    try {
      // A null package name binds NULL, and package_name = NULL is never true in SQL, so nothing
      // is deleted.
      if (packageName == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, packageName);
      }
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // The release runs in finally, so the shared statement is handed back even when the delete
      // throws.
      deleteByPackageNameStatement.release(_stmt);
    }
  }

  @Override
  public void deleteBySha(String sha) {
    final SupportSQLiteStatement _stmt = deleteByShaStatement.acquire();
    database.beginTransaction();
    try {
      // As with the package name, a null sha matches no row and deletes nothing.
      if (sha == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, sha);
      }
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByShaStatement.release(_stmt);
    }
  }

  @Override
  public List<PolicyApplicationModel> getAll() {
    final String _sql = "SELECT * FROM application_policy";
    // The second argument is the number of bind parameters, which is zero because this query has
    // none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
      // schema mismatch fails before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfPolicy = _cursor.getColumnIndexOrThrow("policy");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfCertificates = _cursor.getColumnIndexOrThrow("certificates");
      final int _cursorIndexOfSha = _cursor.getColumnIndexOrThrow("sha");
      // An empty table yields an empty list, never null.
      final List<PolicyApplicationModel> _result = new ArrayList<PolicyApplicationModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PolicyApplicationModel _item;
        _item = new PolicyApplicationModel();
        // isNull is checked first so that a NULL Id stays null instead of taking whatever getLong
        // returns for NULL.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.policy = _cursor.getString(_cursorIndexOfPolicy);
        _item.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _item.certificates = StringsListTypeConverter.stringToList(_cursor.getString(_cursorIndexOfCertificates));
        _item.sha = _cursor.getString(_cursorIndexOfSha);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PolicyApplicationModel getByPackageName(String packageName) {
    final String _sql = "SELECT * FROM application_policy WHERE package_name = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null package name binds NULL, and package_name = NULL is never true, so the lookup returns
    // null.
    if (packageName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, packageName);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfPolicy = _cursor.getColumnIndexOrThrow("policy");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfCertificates = _cursor.getColumnIndexOrThrow("certificates");
      final int _cursorIndexOfSha = _cursor.getColumnIndexOrThrow("sha");
      final PolicyApplicationModel _result;
      // Only the first matching row is read. With no ORDER BY, SQLite decides which row comes
      // first when several share a package name. No match returns null.
      if(_cursor.moveToFirst()) {
        _result = new PolicyApplicationModel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        _result.policy = _cursor.getString(_cursorIndexOfPolicy);
        _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.certificates = StringsListTypeConverter.stringToList(_cursor.getString(_cursorIndexOfCertificates));
        _result.sha = _cursor.getString(_cursorIndexOfSha);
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
  public PolicyApplicationModel getBySha(String sha) {
    final String _sql = "SELECT * FROM application_policy WHERE sha = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null sha binds NULL, which matches no row, so the result is null.
    if (sha == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, sha);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfPolicy = _cursor.getColumnIndexOrThrow("policy");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("package_name");
      final int _cursorIndexOfCertificates = _cursor.getColumnIndexOrThrow("certificates");
      final int _cursorIndexOfSha = _cursor.getColumnIndexOrThrow("sha");
      final PolicyApplicationModel _result;
      // Only the first row with this sha is read, and no match returns null.
      if(_cursor.moveToFirst()) {
        _result = new PolicyApplicationModel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        _result.policy = _cursor.getString(_cursorIndexOfPolicy);
        _result.packageName = _cursor.getString(_cursorIndexOfPackageName);
        _result.certificates = StringsListTypeConverter.stringToList(_cursor.getString(_cursorIndexOfCertificates));
        _result.sha = _cursor.getString(_cursorIndexOfSha);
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
