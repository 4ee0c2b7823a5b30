/*
 * Maps PolicyMitigationModel objects to rows of the policy_mitigations table, which has six
 * columns: Id, name, risk_level, actions_on, actions_off and policy_group. Writes go through a
 * compiled insertion adapter or a reusable shared delete statement, and each runs inside a
 * transaction that is ended in a finally block. Reads acquire a RoomSQLiteQuery, bind any name
 * arguments, walk the Cursor and copy each column into a new model. RiskLevelTypeConverter turns
 * risk_level text into a risk level on the way in and back into text on the way out. Every read
 * closes its cursor and releases its query in finally, so pooled query objects are returned even
 * when mapping throws.
 */
package com.gallarix.core.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.util.StringUtil;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.gallarix.core.model.PolicyMitigationModel;
import com.gallarix.core.model.type_converters.RiskLevelTypeConverter;

import java.util.ArrayList;
import java.util.List;

public class PolicyMitigationDaoImpl extends PolicyMitigationDao {
  private final RoomDatabase __db;
  /**
   * Holds the INSERT OR REPLACE statement, built once, and binds a model's six fields into it;
   * only insert uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPolicyMitigationModel;
  /**
   * Shared DELETE by name statement; every acquire must be paired with a release so later calls
   * can reuse the compiled statement.
   */
  private final SharedSQLiteStatement __deleteByNameStatement;
  private final SharedSQLiteStatement __deleteAllStatement;

  public PolicyMitigationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPolicyMitigationModel = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that collides with an existing key or unique constraint replace
        // the old row instead of failing the insert.
        return "INSERT OR REPLACE INTO `policy_mitigations`(`Id`,`name`,`risk_level`,`actions_on`,`actions_off`,`policy_group`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object value) {
        // Casts the untyped value, so passing anything other than a PolicyMitigationModel throws
        // ClassCastException.
        bindModel(stmt, (PolicyMitigationModel) value);
      }

      // Binds fields by 1-based placeholder index in the same column order as the INSERT text, so
      // changing that column list means changing these indices too; any null field binds SQL NULL
      // rather than throwing.
      public void bindModel(SupportSQLiteStatement stmt, PolicyMitigationModel value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id.longValue());
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        final String _tmp;
        // Stores the risk level as text produced by the converter; if the converter returns null,
        // the column gets NULL.
        _tmp = RiskLevelTypeConverter.toString(value.riskLevel);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.actionsOn == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.actionsOn);
        }
        if (value.actionsOff == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.actionsOff);
        }
        if (value.group == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.group);
        }
      }
    };
    this.__deleteByNameStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM policy_mitigations WHERE name= ? ";
        return _query;
      }
    };
    this.__deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM policy_mitigations";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PolicyMitigationModel logEntry) {
    // The transaction makes the write atomic: if binding or inserting throws before
    // setTransactionSuccessful, endTransaction rolls back and the table is left unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPolicyMitigationModel.insert(logEntry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByName(final String name) {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the shared slot even if the update throws.
    final SupportSQLiteStatement _stmt = __deleteByNameStatement.acquire();
    __db.beginTransaction();
    try {
      // A null name binds NULL, and because name = NULL is never true in SQL, the delete then
      // removes no rows.
      if (name == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, name);
      }
      // The count of affected rows returned here is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteByNameStatement.release(_stmt);
    }
  }


  @Override
  public List<PolicyMitigationModel> getAll() {
    final String _sql = "SELECT * FROM policy_mitigations";
    // No arguments are bound because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // IllegalArgumentException instead of reading a wrong index.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfRiskLevel = _cursor.getColumnIndexOrThrow("risk_level");
      final int _cursorIndexOfActionsOn = _cursor.getColumnIndexOrThrow("actions_on");
      final int _cursorIndexOfActionsOff = _cursor.getColumnIndexOrThrow("actions_off");
      final int _cursorIndexOfGroup = _cursor.getColumnIndexOrThrow("policy_group");
      // Sizes the list to the cursor's row count; an empty table gives an empty list, never null.
      final List<PolicyMitigationModel> _result = new ArrayList<PolicyMitigationModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PolicyMitigationModel _item;
        _item = new PolicyMitigationModel();
        final Long _tmpId;
        // Id is checked with isNull first because getLong returns 0 for NULL, which could not be
        // told apart from a real id of 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item.id = _tmpId;
        final String _tmpName;
        // getString returns null for a NULL column, so the text fields need no separate null
        // check.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRiskLevel);
        // Turns the stored text back into a risk level; what unknown or null text maps to is
        // decided by the converter.
        _item.riskLevel = RiskLevelTypeConverter.toRiskLevel(_tmp);
        final String _tmpActionsOn;
        _tmpActionsOn = _cursor.getString(_cursorIndexOfActionsOn);
        _item.actionsOn = _tmpActionsOn;
        final String _tmpActionsOff;
        _tmpActionsOff = _cursor.getString(_cursorIndexOfActionsOff);
        _item.actionsOff = _tmpActionsOff;
        final String _tmpGroup;
        _tmpGroup = _cursor.getString(_cursorIndexOfGroup);
        _item.group = _tmpGroup;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in finally, so both are freed even if a getter
      // throws partway through the loop.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM policy_mitigations";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) yields exactly one row, so the zero fallback only applies if the cursor comes
      // back empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PolicyMitigationModel getByName(final String name) {
    // One placeholder is bound; a null name matches no row, because = NULL is never true.
    final String _sql = "SELECT * FROM policy_mitigations WHERE name = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfRiskLevel = _cursor.getColumnIndexOrThrow("risk_level");
      final int _cursorIndexOfActionsOn = _cursor.getColumnIndexOrThrow("actions_on");
      final int _cursorIndexOfActionsOff = _cursor.getColumnIndexOrThrow("actions_off");
      final int _cursorIndexOfGroup = _cursor.getColumnIndexOrThrow("policy_group");
      final PolicyMitigationModel _result;
      // Only the first row is mapped, so if several rows share the name the others are ignored;
      // when no row matches, the result is null.
      if(_cursor.moveToFirst()) {
        _result = new PolicyMitigationModel();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _result.id = _tmpId;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.name = _tmpName;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRiskLevel);
        _result.riskLevel = RiskLevelTypeConverter.toRiskLevel(_tmp);
        final String _tmpActionsOn;
        _tmpActionsOn = _cursor.getString(_cursorIndexOfActionsOn);
        _result.actionsOn = _tmpActionsOn;
        final String _tmpActionsOff;
        _tmpActionsOff = _cursor.getString(_cursorIndexOfActionsOff);
        _result.actionsOff = _tmpActionsOff;
        final String _tmpGroup;
        _tmpGroup = _cursor.getString(_cursorIndexOfGroup);
        _result.group = _tmpGroup;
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
  public List<PolicyMitigationModel> getByNames(final String[] names) {
    // The SQL is built at call time because the number of placeholders depends on names.length;
    // for three names it ends in IN (?,?,?).
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM policy_mitigations WHERE name IN (");
    final int _inputSize = names.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Placeholders are 1-based, and the index advances once per element, nulls included, so each
    // value stays matched to its own placeholder.
    int _argIndex = 1;
    for (String _item : names) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfRiskLevel = _cursor.getColumnIndexOrThrow("risk_level");
      final int _cursorIndexOfActionsOn = _cursor.getColumnIndexOrThrow("actions_on");
      final int _cursorIndexOfActionsOff = _cursor.getColumnIndexOrThrow("actions_off");
      final int _cursorIndexOfGroup = _cursor.getColumnIndexOrThrow("policy_group");
      final List<PolicyMitigationModel> _result = new ArrayList<PolicyMitigationModel>(_cursor.getCount());
      // Rows come back in SQLite's order, not the order of names; a name with no row adds nothing,
      // and a repeated name does not repeat rows.
      while(_cursor.moveToNext()) {
        final PolicyMitigationModel _item_1;
        _item_1 = new PolicyMitigationModel();
        final Long _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getLong(_cursorIndexOfId);
        }
        _item_1.id = _tmpId;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.name = _tmpName;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfRiskLevel);
        _item_1.riskLevel = RiskLevelTypeConverter.toRiskLevel(_tmp_1);
        final String _tmpActionsOn;
        _tmpActionsOn = _cursor.getString(_cursorIndexOfActionsOn);
        _item_1.actionsOn = _tmpActionsOn;
        final String _tmpActionsOff;
        _tmpActionsOff = _cursor.getString(_cursorIndexOfActionsOff);
        _item_1.actionsOff = _tmpActionsOff;
        final String _tmpGroup;
        _tmpGroup = _cursor.getString(_cursorIndexOfGroup);
        _item_1.group = _tmpGroup;
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
