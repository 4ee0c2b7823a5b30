/*
 * Room-style implementation of the group DAO over the policy_groups table, whose columns are id,
 * name and summary. Inserts and deletes each run in their own transaction, committed only after
 * the statement succeeds. Reads map each cursor row onto a new model and always close the cursor
 * and release the query.
 */
package com.gallarix.core.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.gallarix.core.model.PolicyGroupModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class PolicyGroupDaoImpl extends PolicyGroupDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertAdapter;

  private final SharedSQLiteStatement deleteByNameStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public PolicyGroupDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<PolicyGroupModel>(database) {
      @Override
      public String createQuery() {
        // If the row clashes with a unique constraint, SQLite replaces the old row instead of
        // failing, and upsert relies on this to write a stored group back.
        return "INSERT OR REPLACE INTO `policy_groups`(`id`,`name`,`summary`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PolicyGroupModel value) {
        // Null fields bind SQL NULL explicitly, because the string and long bind methods take only
        // non-null values.
        if (value.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.id);
        }
        if (value.name == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.name);
        }
        if (value.summary == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.summary);
        }
      }
    };
    this.deleteByNameStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM policy_groups WHERE name= ? ";
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM policy_groups";
      }
    };
  }

  @Override
  public void insert(PolicyGroupModel group) {
    database.beginTransaction();
    try {
      insertAdapter.insert(group);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByName(String name) {
    final SupportSQLiteStatement _stmt = deleteByNameStatement.acquire();
    database.beginTransaction();
    try {
      // A null name binds NULL, and name = NULL is never true in SQL, so nothing is deleted.
      if (name == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, name);
      }
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // The release runs in finally, so the shared statement is handed back even when the delete
      // throws.
      deleteByNameStatement.release(_stmt);
    }
  }

  @Override
  public List<PolicyGroupModel> getAll() {
    final String _sql = "SELECT * FROM policy_groups";
    // Zero bind parameters, because this query has none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = database.query(_statement);
    try {
      // A missing column throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      // An empty table yields an empty list, never null.
      final List<PolicyGroupModel> _result = new ArrayList<PolicyGroupModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PolicyGroupModel _item;
        _item = new PolicyGroupModel();
        // A NULL id stays null instead of taking whatever getLong returns for NULL.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.summary = _cursor.getString(_cursorIndexOfSummary);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PolicyGroupModel getByName(String name) {
    final String _sql = "SELECT * FROM policy_groups WHERE name = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null name binds NULL, which matches no row, so the lookup returns null.
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("summary");
      final PolicyGroupModel _result;
      // Only the first matching row is read, and no match returns null.
      if(_cursor.moveToFirst()) {
        _result = new PolicyGroupModel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.summary = _cursor.getString(_cursorIndexOfSummary);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping the row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
