/*
 * Maps rows of the device_detected_attribute table to and from DeviceDetectedAttributeModel
 * objects through a Room RoomDatabase. The constructor builds reusable statement holders:
 * insert-or-replace, delete by Id, and two fixed deletes. The insert, update and deleteAll methods
 * run one statement inside a transaction that commits only if the statement finishes without
 * throwing. Each query method binds its arguments by position into a pooled RoomSQLiteQuery, runs
 * it, copies the 14 columns into new model objects, and closes the cursor and releases the query
 * in a finally block. The two list-valued fields are stored as strings through
 * StringsListTypeConverter and converted back on the way in and out.
 */
package com.gallarix.core.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.gallarix.core.model.DeviceDetectedAttributeModel;
import com.gallarix.core.model.type_converters.StringsListTypeConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method here works through the single database handle given to the constructor. The
 * statement holders are built once and reused across calls, so the SQL text of each is fixed for
 * the life of the object.
 */
public class DeviceDetectedAttributeDaoImpl extends DeviceDetectedAttributeDao {
  /**
   * The database that every adapter, shared statement and query in this class runs against; the
   * transactions opened in insert, update and deleteAll are on this handle.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole model as one row with INSERT OR REPLACE. An existing row with the same Id, or
   * one that conflicts on any other constraint of the table, is replaced rather than causing an
   * error.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDeviceDetectedAttributeModel;

  /**
   * Deletes a row matched only by its Id column; every other field of the model passed in is
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDeviceDetectedAttributeModel;

  /**
   * Reusable compiled statement that clears the whole table; callers acquire it and must release
   * it after use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reusable compiled statement that deletes rows by threat_id and type; the threat id binds at
   * position 1 and the type at position 2.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByThreatAndType;

  /**
   * Only stores the database and builds the statement holders; no SQL runs here, so this is cheap
   * and does not touch the database file.
   */
  public DeviceDetectedAttributeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceDetectedAttributeModel = new EntityInsertionAdapter<DeviceDetectedAttributeModel>(__db) {
      @Override
      public String createQuery() {
        // The 14 column names and the 14 placeholders must stay in the same order as the bind
        // calls below: Id is 1, attribute_id 2, and so on up to client_identifier at 14. Adding a
        // column means adding both a name and a question mark here and a matching bind.
        return "INSERT OR REPLACE INTO `device_detected_attribute`(`Id`,`attribute_id`,`type`,`value`,`state`,`threat_factors`,`event_timestamp`,`threat_id`,`msg_thread_id`,`msg_address`,`msg_date`,`msg_urls`,`msg_type`,`client_identifier`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills each placeholder from the model by position. A null reference field is bound as SQL
      // NULL instead of being unboxed or dereferenced, so a model with a null id inserts a row
      // with a NULL Id.
      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceDetectedAttributeModel value) {
        // The Long id is checked before bindLong so that a null id does not throw on unboxing.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.mAttributeId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mAttributeId);
        }
        if (value.mType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.mType);
        }
        if (value.mValue == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.mValue);
        }
        if (value.mState == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.mState);
        }
        // The threat factors list is turned into one string by the converter, and that result, not
        // the list, decides between NULL and a string at position 6.
        final String _tmp;
        _tmp = StringsListTypeConverter.listToString(value.mThreatFactors);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        // The event timestamp is read through its getter rather than a field; the getter is called
        // twice, once for the null check and once for the value.
        if (value.getEventTimestamp() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getEventTimestamp());
        }
        if (value.mThreatId == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.mThreatId);
        }
        if (value.mMsgThreadId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.mMsgThreadId);
        }
        if (value.mMsgAddress == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.mMsgAddress);
        }
        if (value.mMsgDate == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.mMsgDate);
        }
        // The message URLs list goes through the same converter as the threat factors, and the
        // result is bound at position 12.
        final String _tmp_1;
        _tmp_1 = StringsListTypeConverter.listToString(value.mMsgURLs);
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_1);
        }
        if (value.mMsgType == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.mMsgType);
        }
        if (value.mClientIdentifier == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.mClientIdentifier);
        }
      }
    };
    // Only the Id of the model is read here, so the two models passed in must agree on Id for the
    // same row to be deleted.
    this.__deletionAdapterOfDeviceDetectedAttributeModel = new EntityDeletionOrUpdateAdapter<DeviceDetectedAttributeModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `device_detected_attribute` WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceDetectedAttributeModel value) {
        // A null Id binds NULL, and `Id = NULL` is never true in SQL, so deleting a model that has
        // no id removes nothing.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
      }
    };
    // Takes no arguments, so the compiled statement is reused without any binding.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM device_detected_attribute";
        return _query;
      }
    };
    // Both values are compared with `=`, so a NULL bound to either placeholder matches no row.
    this.__preparedStmtOfDeleteByThreatAndType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM device_detected_attribute WHERE threat_id= ? AND type= ?";
        return _query;
      }
    };
  }

  /**
   * Runs the insert-or-replace inside a transaction. If the insert throws,
   * setTransactionSuccessful is skipped and endTransaction rolls the transaction back before the
   * exception propagates.
   */
  @Override
  public void insert(final DeviceDetectedAttributeModel attributeModel) {
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfDeviceDetectedAttributeModel.insert(attributeModel);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  /**
   * Uses the same INSERT OR REPLACE adapter as insert, not an UPDATE statement. A model whose Id
   * already exists replaces that row in full, and a model with a new or null Id adds a row instead
   * of failing.
   */
  @Override
  public void update(final DeviceDetectedAttributeModel attributeModel) {
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfDeviceDetectedAttributeModel.insert(attributeModel);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  /**
   * The shared statement is acquired before the transaction opens and released in the finally
   * block. Releasing it there returns the compiled statement for reuse even when the delete
   * throws.
   */
  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
    this.__db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
      // Release must happen after endTransaction so the statement is not handed to another caller
      // while this transaction may still be using it.
      this.__preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns how many rows have exactly the given type. A null type binds NULL, which `type = ?`
   * never matches, so the result is 0.
   */
  @Override
  public int countByType(final String type) {
    final String _sql = "SELECT COUNT(*) FROM device_detected_attribute WHERE type= ?";
    // Acquires a pooled query sized for one argument. It must be released exactly once, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    final Cursor _cursor = this.__db.query(_statement);
    try {
      final int _result;
      // The count is read from column 0 of the first row. The zero fallback covers a cursor with
      // no rows at all.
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

  /**
   * Returns the first row whose attribute_id, msg_thread_id, type and msg_date equal the four
   * arguments, or null when none match. Because each test is `=`, passing null for any argument
   * always yields null.
   */
  @Override
  public DeviceDetectedAttributeModel findByFields(final String clientAttributeId,
      final String msgThreadId, final String type, final String date) {
    final String _sql = "SELECT * FROM device_detected_attribute WHERE attribute_id= ? AND msg_thread_id= ? AND type= ? AND msg_date= ?";
    // The pooled query is acquired with room for 4 arguments. The four binds below fill positions
    // 1 to 4 in the order the conditions appear in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (clientAttributeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, clientAttributeId);
    }
    _argIndex = 2;
    if (msgThreadId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, msgThreadId);
    }
    _argIndex = 3;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 4;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    final Cursor _cursor = this.__db.query(_statement);
    try {
      // Column positions are looked up by name. If the table lacks any of these 14 columns,
      // getColumnIndexOrThrow throws before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attribute_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfThreatFactors = _cursor.getColumnIndexOrThrow("threat_factors");
      final int _cursorIndexOfEventTimestamp = _cursor.getColumnIndexOrThrow("event_timestamp");
      final int _cursorIndexOfThreatId = _cursor.getColumnIndexOrThrow("threat_id");
      final int _cursorIndexOfMsgThreadId = _cursor.getColumnIndexOrThrow("msg_thread_id");
      final int _cursorIndexOfMsgAddress = _cursor.getColumnIndexOrThrow("msg_address");
      final int _cursorIndexOfMsgDate = _cursor.getColumnIndexOrThrow("msg_date");
      final int _cursorIndexOfMsgURLs = _cursor.getColumnIndexOrThrow("msg_urls");
      final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msg_type");
      final int _cursorIndexOfClientIdentifier = _cursor.getColumnIndexOrThrow("client_identifier");
      final DeviceDetectedAttributeModel _result;
      // Only the first row is turned into a model; any further matching rows are never read.
      if (_cursor.moveToFirst()) {
        _result = new DeviceDetectedAttributeModel();
        // The Id is checked with isNull so that a NULL Id becomes a null Long rather than 0 from
        // getLong.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        _result.mAttributeId = _cursor.getString(_cursorIndexOfAttributeId);
        _result.mType = _cursor.getString(_cursorIndexOfType);
        _result.mValue = _cursor.getString(_cursorIndexOfValue);
        _result.mState = _cursor.getString(_cursorIndexOfState);
        final String _tmp;
        // The stored string is converted back to a list by the same converter used on insert,
        // keeping the round trip symmetric.
        _tmp = _cursor.getString(_cursorIndexOfThreatFactors);
        _result.mThreatFactors = StringsListTypeConverter.stringToList(_tmp);
        final Long _tmp_1;
        // The same null check applies to the timestamp, so an absent value stays null instead of
        // becoming 0.
        if (_cursor.isNull(_cursorIndexOfEventTimestamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEventTimestamp);
        }
        _result.setEventTimestamp(_tmp_1);
        _result.mThreatId = _cursor.getString(_cursorIndexOfThreatId);
        _result.mMsgThreadId = _cursor.getString(_cursorIndexOfMsgThreadId);
        _result.mMsgAddress = _cursor.getString(_cursorIndexOfMsgAddress);
        _result.mMsgDate = _cursor.getString(_cursorIndexOfMsgDate);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfMsgURLs);
        _result.mMsgURLs = StringsListTypeConverter.stringToList(_tmp_2);
        _result.mMsgType = _cursor.getString(_cursorIndexOfMsgType);
        _result.mClientIdentifier = _cursor.getString(_cursorIndexOfClientIdentifier);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row with exactly the given type, in no order fixed by the SQL. It returns an
   * empty list when nothing matches or when type is null.
   */
  @Override
  public List<DeviceDetectedAttributeModel> getByType(final String type) {
    final String _sql = "SELECT * FROM device_detected_attribute WHERE type= ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    final Cursor _cursor = this.__db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attribute_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfThreatFactors = _cursor.getColumnIndexOrThrow("threat_factors");
      final int _cursorIndexOfEventTimestamp = _cursor.getColumnIndexOrThrow("event_timestamp");
      final int _cursorIndexOfThreatId = _cursor.getColumnIndexOrThrow("threat_id");
      final int _cursorIndexOfMsgThreadId = _cursor.getColumnIndexOrThrow("msg_thread_id");
      final int _cursorIndexOfMsgAddress = _cursor.getColumnIndexOrThrow("msg_address");
      final int _cursorIndexOfMsgDate = _cursor.getColumnIndexOrThrow("msg_date");
      final int _cursorIndexOfMsgURLs = _cursor.getColumnIndexOrThrow("msg_urls");
      final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msg_type");
      final int _cursorIndexOfClientIdentifier = _cursor.getColumnIndexOrThrow("client_identifier");
      // The list is sized from the cursor row count, so filling it in the loop does not need to
      // grow it.
      final List<DeviceDetectedAttributeModel> _result = new ArrayList<DeviceDetectedAttributeModel>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once, and an empty
      // cursor skips the loop entirely.
      while(_cursor.moveToNext()) {
        final DeviceDetectedAttributeModel _item;
        _item = new DeviceDetectedAttributeModel();
        // A NULL Id stays a null Long for each item rather than becoming 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.mAttributeId = _cursor.getString(_cursorIndexOfAttributeId);
        _item.mType = _cursor.getString(_cursorIndexOfType);
        _item.mValue = _cursor.getString(_cursorIndexOfValue);
        _item.mState = _cursor.getString(_cursorIndexOfState);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfThreatFactors);
        _item.mThreatFactors = StringsListTypeConverter.stringToList(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEventTimestamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEventTimestamp);
        }
        _item.setEventTimestamp(_tmp_1);
        _item.mThreatId = _cursor.getString(_cursorIndexOfThreatId);
        _item.mMsgThreadId = _cursor.getString(_cursorIndexOfMsgThreadId);
        _item.mMsgAddress = _cursor.getString(_cursorIndexOfMsgAddress);
        _item.mMsgDate = _cursor.getString(_cursorIndexOfMsgDate);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfMsgURLs);
        _item.mMsgURLs = StringsListTypeConverter.stringToList(_tmp_2);
        _item.mMsgType = _cursor.getString(_cursorIndexOfMsgType);
        _item.mClientIdentifier = _cursor.getString(_cursorIndexOfClientIdentifier);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose state differs from the argument. Rows whose own state is NULL are left out,
   * because `NULL != x` is not true in SQL. A null argument therefore returns an empty list.
   */
  @Override
  public List<DeviceDetectedAttributeModel> getByCategory(final String state) {
    // The filter is `!=`, so this returns every state except the given one rather than rows in a
    // given category.
    final String _sql = "SELECT * FROM device_detected_attribute WHERE state!= ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (state == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, state);
    }
    // The row-to-model copy below is the same as in the other list queries; changing the model's
    // columns means updating every copy alike.
    final Cursor _cursor = this.__db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attribute_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfThreatFactors = _cursor.getColumnIndexOrThrow("threat_factors");
      final int _cursorIndexOfEventTimestamp = _cursor.getColumnIndexOrThrow("event_timestamp");
      final int _cursorIndexOfThreatId = _cursor.getColumnIndexOrThrow("threat_id");
      final int _cursorIndexOfMsgThreadId = _cursor.getColumnIndexOrThrow("msg_thread_id");
      final int _cursorIndexOfMsgAddress = _cursor.getColumnIndexOrThrow("msg_address");
      final int _cursorIndexOfMsgDate = _cursor.getColumnIndexOrThrow("msg_date");
      final int _cursorIndexOfMsgURLs = _cursor.getColumnIndexOrThrow("msg_urls");
      final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msg_type");
      final int _cursorIndexOfClientIdentifier = _cursor.getColumnIndexOrThrow("client_identifier");
      final List<DeviceDetectedAttributeModel> _result = new ArrayList<DeviceDetectedAttributeModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceDetectedAttributeModel _item;
        _item = new DeviceDetectedAttributeModel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.mAttributeId = _cursor.getString(_cursorIndexOfAttributeId);
        _item.mType = _cursor.getString(_cursorIndexOfType);
        _item.mValue = _cursor.getString(_cursorIndexOfValue);
        _item.mState = _cursor.getString(_cursorIndexOfState);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfThreatFactors);
        _item.mThreatFactors = StringsListTypeConverter.stringToList(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEventTimestamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEventTimestamp);
        }
        _item.setEventTimestamp(_tmp_1);
        _item.mThreatId = _cursor.getString(_cursorIndexOfThreatId);
        _item.mMsgThreadId = _cursor.getString(_cursorIndexOfMsgThreadId);
        _item.mMsgAddress = _cursor.getString(_cursorIndexOfMsgAddress);
        _item.mMsgDate = _cursor.getString(_cursorIndexOfMsgDate);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfMsgURLs);
        _item.mMsgURLs = StringsListTypeConverter.stringToList(_tmp_2);
        _item.mMsgType = _cursor.getString(_cursorIndexOfMsgType);
        _item.mClientIdentifier = _cursor.getString(_cursorIndexOfClientIdentifier);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows that match both type and state exactly. A null for either argument returns an
   * empty list.
   */
  @Override
  public List<DeviceDetectedAttributeModel> getByTypeAndName(final String type, final String state) {
    final String _sql = "SELECT * FROM device_detected_attribute WHERE type= ? AND state= ?";
    // Two argument slots: type binds at position 1 and state at position 2, matching the order in
    // the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 2;
    if (state == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, state);
    }
    // After the query, the cursor is walked exactly as in getByType. Only the filter differs.
    final Cursor _cursor = this.__db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attribute_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfThreatFactors = _cursor.getColumnIndexOrThrow("threat_factors");
      final int _cursorIndexOfEventTimestamp = _cursor.getColumnIndexOrThrow("event_timestamp");
      final int _cursorIndexOfThreatId = _cursor.getColumnIndexOrThrow("threat_id");
      final int _cursorIndexOfMsgThreadId = _cursor.getColumnIndexOrThrow("msg_thread_id");
      final int _cursorIndexOfMsgAddress = _cursor.getColumnIndexOrThrow("msg_address");
      final int _cursorIndexOfMsgDate = _cursor.getColumnIndexOrThrow("msg_date");
      final int _cursorIndexOfMsgURLs = _cursor.getColumnIndexOrThrow("msg_urls");
      final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msg_type");
      final int _cursorIndexOfClientIdentifier = _cursor.getColumnIndexOrThrow("client_identifier");
      final List<DeviceDetectedAttributeModel> _result = new ArrayList<DeviceDetectedAttributeModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceDetectedAttributeModel _item;
        _item = new DeviceDetectedAttributeModel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.mAttributeId = _cursor.getString(_cursorIndexOfAttributeId);
        _item.mType = _cursor.getString(_cursorIndexOfType);
        _item.mValue = _cursor.getString(_cursorIndexOfValue);
        _item.mState = _cursor.getString(_cursorIndexOfState);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfThreatFactors);
        _item.mThreatFactors = StringsListTypeConverter.stringToList(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEventTimestamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEventTimestamp);
        }
        _item.setEventTimestamp(_tmp_1);
        _item.mThreatId = _cursor.getString(_cursorIndexOfThreatId);
        _item.mMsgThreadId = _cursor.getString(_cursorIndexOfMsgThreadId);
        _item.mMsgAddress = _cursor.getString(_cursorIndexOfMsgAddress);
        _item.mMsgDate = _cursor.getString(_cursorIndexOfMsgDate);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfMsgURLs);
        _item.mMsgURLs = StringsListTypeConverter.stringToList(_tmp_2);
        _item.mMsgType = _cursor.getString(_cursorIndexOfMsgType);
        _item.mClientIdentifier = _cursor.getString(_cursorIndexOfClientIdentifier);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Adds a third filter to type and state, comparing msg_date against a long. The long is bound as
   * an integer even though msg_date is written and read as a string by this class.
   */
  @Override
  public List<DeviceDetectedAttributeModel> getByTypeAndTimeAfter(final String type,
      final String state, final long time) {
    // Placeholder order is type, then state, then the time value. The three binds below must keep
    // that order.
    final String _sql = "SELECT * FROM device_detected_attribute WHERE type= ? AND state= ? AND msg_date > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 2;
    if (state == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, state);
    }
    _argIndex = 3;
    // A long primitive cannot be null, so it is bound directly with no null branch.
    _statement.bindLong(_argIndex, time);
    // The returned list holds only rows passing all three conditions, and it is empty when none
    // do.
    final Cursor _cursor = this.__db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attribute_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfThreatFactors = _cursor.getColumnIndexOrThrow("threat_factors");
      final int _cursorIndexOfEventTimestamp = _cursor.getColumnIndexOrThrow("event_timestamp");
      final int _cursorIndexOfThreatId = _cursor.getColumnIndexOrThrow("threat_id");
      final int _cursorIndexOfMsgThreadId = _cursor.getColumnIndexOrThrow("msg_thread_id");
      final int _cursorIndexOfMsgAddress = _cursor.getColumnIndexOrThrow("msg_address");
      final int _cursorIndexOfMsgDate = _cursor.getColumnIndexOrThrow("msg_date");
      final int _cursorIndexOfMsgURLs = _cursor.getColumnIndexOrThrow("msg_urls");
      final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msg_type");
      final int _cursorIndexOfClientIdentifier = _cursor.getColumnIndexOrThrow("client_identifier");
      final List<DeviceDetectedAttributeModel> _result = new ArrayList<DeviceDetectedAttributeModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceDetectedAttributeModel _item;
        _item = new DeviceDetectedAttributeModel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item.mAttributeId = _cursor.getString(_cursorIndexOfAttributeId);
        _item.mType = _cursor.getString(_cursorIndexOfType);
        _item.mValue = _cursor.getString(_cursorIndexOfValue);
        _item.mState = _cursor.getString(_cursorIndexOfState);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfThreatFactors);
        _item.mThreatFactors = StringsListTypeConverter.stringToList(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEventTimestamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEventTimestamp);
        }
        _item.setEventTimestamp(_tmp_1);
        _item.mThreatId = _cursor.getString(_cursorIndexOfThreatId);
        _item.mMsgThreadId = _cursor.getString(_cursorIndexOfMsgThreadId);
        _item.mMsgAddress = _cursor.getString(_cursorIndexOfMsgAddress);
        _item.mMsgDate = _cursor.getString(_cursorIndexOfMsgDate);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfMsgURLs);
        _item.mMsgURLs = StringsListTypeConverter.stringToList(_tmp_2);
        _item.mMsgType = _cursor.getString(_cursorIndexOfMsgType);
        _item.mClientIdentifier = _cursor.getString(_cursorIndexOfClientIdentifier);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows of the given type whose attribute_id is not in the given list. The SQL is built
   * per call because the number of placeholders depends on the list size, so a pooled query cannot
   * be reused as-is. A null list throws a NullPointerException at ids.size().
   */
  @Override
  public List<DeviceDetectedAttributeModel> getByTypeAndIds(final String type,
      final List<Long> ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Type is the first and only fixed placeholder; the list placeholders are appended after it.
    _stringBuilder.append("SELECT * FROM device_detected_attribute WHERE type= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND attribute_id NOT IN(");
    final int _inputSize = ids.size();
    // Appends one comma-separated question mark per id. For example, three ids give `attribute_id
    // NOT IN(?,?,?)`.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One slot for type plus one per id. With three ids that is 4 slots: type at 1 and the ids at
    // 2, 3 and 4.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    // The ids start at position 2 because position 1 already holds the type.
    _argIndex = 2;
    // Ids are bound in list order, one position each. A null element binds NULL, and under SQL
    // rules a NULL inside NOT IN makes the condition never true, so no row is returned.
    for (Long _item : ids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      // The index moves on after each element, whether it was bound as NULL or as a long, so
      // positions stay aligned with the placeholders.
      _argIndex ++;
    }
    // The query runs only after every placeholder is bound. Binding fewer values than the slots
    // acquired leaves the remaining slots without a bound value.
    final Cursor _cursor = this.__db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attribute_id");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfThreatFactors = _cursor.getColumnIndexOrThrow("threat_factors");
      final int _cursorIndexOfEventTimestamp = _cursor.getColumnIndexOrThrow("event_timestamp");
      final int _cursorIndexOfThreatId = _cursor.getColumnIndexOrThrow("threat_id");
      final int _cursorIndexOfMsgThreadId = _cursor.getColumnIndexOrThrow("msg_thread_id");
      final int _cursorIndexOfMsgAddress = _cursor.getColumnIndexOrThrow("msg_address");
      final int _cursorIndexOfMsgDate = _cursor.getColumnIndexOrThrow("msg_date");
      final int _cursorIndexOfMsgURLs = _cursor.getColumnIndexOrThrow("msg_urls");
      final int _cursorIndexOfMsgType = _cursor.getColumnIndexOrThrow("msg_type");
      final int _cursorIndexOfClientIdentifier = _cursor.getColumnIndexOrThrow("client_identifier");
      // The row loop uses `_item_1` because `_item` is already the loop variable over the ids
      // above.
      final List<DeviceDetectedAttributeModel> _result = new ArrayList<DeviceDetectedAttributeModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceDetectedAttributeModel _item_1;
        _item_1 = new DeviceDetectedAttributeModel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item_1.id = null;
        } else {
          _item_1.id = _cursor.getLong(_cursorIndexOfId);
        }
        _item_1.mAttributeId = _cursor.getString(_cursorIndexOfAttributeId);
        _item_1.mType = _cursor.getString(_cursorIndexOfType);
        _item_1.mValue = _cursor.getString(_cursorIndexOfValue);
        _item_1.mState = _cursor.getString(_cursorIndexOfState);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfThreatFactors);
        _item_1.mThreatFactors = StringsListTypeConverter.stringToList(_tmp);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfEventTimestamp)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfEventTimestamp);
        }
        _item_1.setEventTimestamp(_tmp_1);
        _item_1.mThreatId = _cursor.getString(_cursorIndexOfThreatId);
        _item_1.mMsgThreadId = _cursor.getString(_cursorIndexOfMsgThreadId);
        _item_1.mMsgAddress = _cursor.getString(_cursorIndexOfMsgAddress);
        _item_1.mMsgDate = _cursor.getString(_cursorIndexOfMsgDate);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfMsgURLs);
        _item_1.mMsgURLs = StringsListTypeConverter.stringToList(_tmp_2);
        _item_1.mMsgType = _cursor.getString(_cursorIndexOfMsgType);
        _item_1.mClientIdentifier = _cursor.getString(_cursorIndexOfClientIdentifier);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released whether the mapping succeeded or threw.
      _cursor.close();
      _statement.release();
    }
  }
}
