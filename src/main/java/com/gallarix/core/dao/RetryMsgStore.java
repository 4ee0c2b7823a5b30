/*
 * Stores RetryMsg records in the SQLite table retry_msg through Room and reads them back under
 * several filters. The constructor builds four reusable write statements. update, delete,
 * deleteAll and deleteByUrl each run one change inside its own transaction. The read methods build
 * SQL with one placeholder per list element and bind values in placeholder order. Row-returning
 * reads then copy all ten columns into a new RetryMsg, and every read closes its cursor and
 * releases its query in a finally block. Nullable fields round-trip as SQL NULL, and the boolean
 * flag is stored as 1, 0 or NULL.
 */
package com.gallarix.core.dao;

import android.arch.persistence.room.util.StringUtil;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.database.Cursor;

import com.gallarix.core.model.RetryMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the concrete bodies of RetryMsgDao's operations. Apart from the fields set in the
 * constructor, no state is kept between calls: each method acquires its own statement or cursor
 * and frees it before returning.
 */
public class RetryMsgStore extends RetryMsgDao {
    /**
     * Database that every statement and query in this class runs against; the write methods also
     * use it to open, mark and end their transactions.
     */
    private final RoomDatabase __db;
    /**
     * Reused by every update call; the column list in its SQL fixes the positional order that its
     * bind method must follow.
     */
    private final EntityInsertionAdapter __insertionAdapterOfRetryMsg;
    /**
     * Reused by delete; its SQL matches on Id alone, so no other field of the passed message
     * affects which row goes.
     */
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfRetryMsg;
    /**
     * Shared statement holder: acquire hands out the compiled statement and release returns it, so
     * deleteAll pairs the two in try/finally to return it even when the delete throws.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    /**
     * Same acquire/release contract as the delete-all holder, with one positional parameter for
     * the target URL.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByUrl;

    /**
     * Only builds the statement objects; no row is read or written until one of the methods below
     * uses them.
     */
    public RetryMsgStore(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRetryMsg = new EntityInsertionAdapter<RetryMsg>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE makes update an upsert: when the new row clashes with a
                // uniqueness constraint, SQLite deletes the clashing row and writes this one
                // instead of failing. Placeholder n here receives whatever bind puts at index n.
                return "INSERT OR REPLACE INTO `retry_msg`(`Id`,`target_url`,`retry_type`,`request_type`,`payload`,`headers`,`retry_count`,`ttl`,`server_failure_support`,`priority`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, com.gallarix.core.model.RetryMsg value) {
                // Indexes are 1-based and follow the column list above, e.g. index 1 is Id and
                // index 7 is retry_count. A null field is bound as SQL NULL rather than a default
                // value, so it reads back as null.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.targetUrl == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.targetUrl);
                }
                if (value.retryType == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.retryType);
                }
                if (value.requestType == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.requestType);
                }
                if (value.payload == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.payload);
                }
                if (value.headers == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.headers);
                }
                // From this field on, values are read through getters instead of public fields,
                // but a null still becomes SQL NULL.
                if (value.getRetryCount() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getRetryCount());
                }
                if (value.getTtl() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, value.getTtl());
                }
                // SQLite has no boolean type, so the flag is stored as an integer: true becomes 1,
                // false becomes 0 and null stays NULL. The read methods reverse this with "!= 0".
                final Integer _tmp;
                if (value.getServerFailureSupport() == null) {
                    _tmp = null;
                } else {
                    _tmp = value.getServerFailureSupport() ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, _tmp);
                }
                if (value.getPriority() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.getPriority());
                }
            }
        };
        this.__deletionAdapterOfRetryMsg = new EntityDeletionOrUpdateAdapter<RetryMsg>(__db) {
            @Override
            public String createQuery() {
                // A message whose id is null binds NULL here. "Id = NULL" is never true in SQL, so
                // deleting a message without an id removes nothing.
                return "DELETE FROM `retry_msg` WHERE `Id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, com.gallarix.core.model.RetryMsg value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every retry_msg row is removed.
                final String _query = "DELETE FROM retry_msg";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByUrl = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // deleteByUrl binds a null URL as NULL. That compares as unknown against every
                // row, so such a call deletes nothing.
                final String _query = "DELETE FROM retry_msg WHERE target_url = ? ";
                return _query;
            }
        };
    }

    /**
     * Runs through the insertion adapter, so it creates a new row or overwrites a conflicting one.
     * If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the change
     * back.
     */
    @Override
    public void update(final RetryMsg msg) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfRetryMsg.insert(msg);
            __db.setTransactionSuccessful();
        } finally {
            // Sits in finally so the transaction is always closed. It commits only when
            // setTransactionSuccessful was reached first.
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final RetryMsg msg) {
        __db.beginTransaction();
        try {
            // handle returns the number of rows removed; that count is discarded here.
            __deletionAdapterOfRetryMsg.handle(msg);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is taken before the transaction starts and released only after the
        // transaction ends, in the same finally, so it goes back for reuse on success and on
        // failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of deleted rows; callers of deleteAll do not
            // receive it.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void deleteByUrl(final String topic) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUrl.acquire();
        __db.beginTransaction();
        try {
            // Parameter 1 is bound on every call, which overwrites any value left on the shared
            // statement by an earlier use.
            if (topic == null) {
                _stmt.bindNull(1);
            } else {
                _stmt.bindString(1, topic);
            }
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByUrl.release(_stmt);
        }
    }

    /**
     * Returns every row whose retry_type is one of the given names, highest priority first and,
     * within equal priority, lowest ttl first. Example: rows (priority 2, ttl 50), (2, 10) and (1,
     * 5) come back as (2,10), (2,50), (1,5). A null list throws at types.size().
     */
    @Override
    public List<RetryMsg> getByNames(final List<String> types) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM retry_msg WHERE retry_type IN(");
        final int _inputSize = types.size();
        // A list cannot be bound to one parameter, so one "?" is appended per element; three names
        // give "?,?,?". An empty list gives "IN()", which SQLite accepts and which matches no row,
        // so the result is then empty.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY priority DESC, ttl ASC");
        final String _sql = _stringBuilder.toString();
        // The argument count must equal the number of placeholders. The leading 0 is the number of
        // fixed parameters that come before the list.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : types) {
            // A null element is bound as NULL. "retry_type IN (..., NULL)" is never true because
            // of that element, so a null adds no rows to the result.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The bound query runs here; from this point the cursor must be closed, which the finally
        // below guarantees.
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are looked up once, before the loop, and reused for every row.
            // getColumnIndexOrThrow throws if the result lacks a column instead of returning -1.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
            final int _cursorIndexOfTargetUrl = _cursor.getColumnIndexOrThrow("target_url");
            final int _cursorIndexOfRetryType = _cursor.getColumnIndexOrThrow("retry_type");
            final int _cursorIndexOfRequestType = _cursor.getColumnIndexOrThrow("request_type");
            final int _cursorIndexOfPayload = _cursor.getColumnIndexOrThrow("payload");
            final int _cursorIndexOfHeaders = _cursor.getColumnIndexOrThrow("headers");
            final int _cursorIndexOfRetryCount = _cursor.getColumnIndexOrThrow("retry_count");
            final int _cursorIndexOfTtl = _cursor.getColumnIndexOrThrow("ttl");
            final int _cursorIndexOfServerFailureSupport = _cursor.getColumnIndexOrThrow("server_failure_support");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            // Presized to the cursor's row count so the list does not need to grow while rows are
            // added.
            final List<RetryMsg> _result = new ArrayList<RetryMsg>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final com.gallarix.core.model.RetryMsg _item_1;
                _item_1 = new com.gallarix.core.model.RetryMsg();
                // isNull is checked first because getLong cannot report NULL: it would return a
                // number, and an absent id would look like a real one.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item_1.id = null;
                } else {
                    _item_1.id = _cursor.getLong(_cursorIndexOfId);
                }
                _item_1.targetUrl = _cursor.getString(_cursorIndexOfTargetUrl);
                _item_1.retryType = _cursor.getString(_cursorIndexOfRetryType);
                _item_1.requestType = _cursor.getString(_cursorIndexOfRequestType);
                _item_1.payload = _cursor.getString(_cursorIndexOfPayload);
                _item_1.headers = _cursor.getString(_cursorIndexOfHeaders);
                // Boxed numbers map NULL to null through isNull. retry_count and priority are read
                // as int and ttl as long, matching the widths used on write.
                _item_1.setRetryCount((_cursor.isNull(_cursorIndexOfRetryCount) ? null : _cursor.getInt(_cursorIndexOfRetryCount)));
                _item_1.setTtl((_cursor.isNull(_cursorIndexOfTtl) ? null : _cursor.getLong(_cursorIndexOfTtl)));
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfServerFailureSupport)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfServerFailureSupport);
                }
                // Reverses the integer encoding of the flag: stored 1 gives true, 0 gives false
                // and NULL gives null. Any other nonzero value also reads as true.
                _item_1.setServerFailureSupport((_tmp == null ? null : _tmp != 0));
                _item_1.setPriority((_cursor.isNull(_cursorIndexOfPriority) ? null : _cursor.getInt(_cursorIndexOfPriority)));
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // The cursor is closed before the query is released back to its pool. Both steps run
            // even when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counts rows whose retry_type is one of the given names. A COUNT(*) query yields one row; the
     * 0 fallback covers a cursor that has no first row.
     */
    @Override
    int countByNames(final List<String> types) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT COUNT(*) FROM retry_msg WHERE retry_type IN(");
        final int _inputSize = types.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : types) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // Column 0 is the only column in the result: the COUNT(*) value.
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
     * Counts rows whose retry_type is NOT among the given names. An empty list gives "NOT IN()",
     * which is true for every row, so the whole table is counted. A null element makes NOT IN
     * unknown for each row not equal to another element, so the count drops to 0.
     */
    @Override
    int countByNamesIn(final List<String> types) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT COUNT(*) FROM retry_msg WHERE retry_type NOT IN(");
        final int _inputSize = types.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : types) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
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
     * True when at least one row has priority above 0 and a retry_type outside the list. A NULL
     * priority fails "priority > 0", so such rows never count.
     */
    @Override
    public boolean existsByNames(final List<String> types) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT COUNT(*) > 0 FROM retry_msg WHERE priority > 0 AND retry_type NOT IN(");
        final int _inputSize = types.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : types) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final boolean _result;
            // The SQL yields 1 or 0 from "COUNT(*) > 0"; the integer is turned into a boolean with
            // "!= 0".
            if (_cursor.moveToFirst()) {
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

    /**
     * Uses the same filter as existsByNames: for the same list and unchanged data, existsByNames
     * is true exactly when this list is non-empty. At most 10 rows come back, in the same order as
     * getByNames.
     */
    @Override
    public List<RetryMsg> getPendingByNames(final List<String> types) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM retry_msg WHERE priority > 0 AND retry_type NOT IN(");
        final int _inputSize = types.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // LIMIT applies after ordering. With 12 qualifying rows, the two left out are those with
        // the lowest priority, or with the highest ttl within the lowest priority.
        _stringBuilder.append(") ORDER BY priority DESC, ttl ASC LIMIT 10");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : types) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
            final int _cursorIndexOfTargetUrl = _cursor.getColumnIndexOrThrow("target_url");
            final int _cursorIndexOfRetryType = _cursor.getColumnIndexOrThrow("retry_type");
            final int _cursorIndexOfRequestType = _cursor.getColumnIndexOrThrow("request_type");
            final int _cursorIndexOfPayload = _cursor.getColumnIndexOrThrow("payload");
            final int _cursorIndexOfHeaders = _cursor.getColumnIndexOrThrow("headers");
            final int _cursorIndexOfRetryCount = _cursor.getColumnIndexOrThrow("retry_count");
            final int _cursorIndexOfTtl = _cursor.getColumnIndexOrThrow("ttl");
            final int _cursorIndexOfServerFailureSupport = _cursor.getColumnIndexOrThrow("server_failure_support");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            // Row mapping matches getByNames: ten columns are copied into a fresh RetryMsg for
            // each row.
            final List<RetryMsg> _result = new ArrayList<RetryMsg>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RetryMsg _item_1;
                _item_1 = new RetryMsg();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item_1.id = null;
                } else {
                    _item_1.id = _cursor.getLong(_cursorIndexOfId);
                }
                _item_1.targetUrl = _cursor.getString(_cursorIndexOfTargetUrl);
                _item_1.retryType = _cursor.getString(_cursorIndexOfRetryType);
                _item_1.requestType = _cursor.getString(_cursorIndexOfRequestType);
                _item_1.payload = _cursor.getString(_cursorIndexOfPayload);
                _item_1.headers = _cursor.getString(_cursorIndexOfHeaders);
                _item_1.setRetryCount((_cursor.isNull(_cursorIndexOfRetryCount) ? null : _cursor.getInt(_cursorIndexOfRetryCount)));
                _item_1.setTtl((_cursor.isNull(_cursorIndexOfTtl) ? null : _cursor.getLong(_cursorIndexOfTtl)));
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfServerFailureSupport)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfServerFailureSupport);
                }
                // The same 1/0/NULL decoding of the flag as in getByNames.
                _item_1.setServerFailureSupport((_tmp == null ? null : _tmp != 0));
                _item_1.setPriority((_cursor.isNull(_cursorIndexOfPriority) ? null : _cursor.getInt(_cursorIndexOfPriority)));
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Selects only rows whose flag was stored as 1, i.e. true; rows stored with false or null are
     * excluded. The order and the cap of 10 are the same as in getPendingByNames.
     */
    @Override
    public List<RetryMsg> getFailedByNames(final List<String> types) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // "= 1" is never true for NULL, so a message whose flag was null never appears here.
        _stringBuilder.append("SELECT * FROM retry_msg WHERE server_failure_support = 1 AND retry_type NOT IN(");
        final int _inputSize = types.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY priority DESC, ttl ASC LIMIT 10");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : types) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
            final int _cursorIndexOfTargetUrl = _cursor.getColumnIndexOrThrow("target_url");
            final int _cursorIndexOfRetryType = _cursor.getColumnIndexOrThrow("retry_type");
            final int _cursorIndexOfRequestType = _cursor.getColumnIndexOrThrow("request_type");
            final int _cursorIndexOfPayload = _cursor.getColumnIndexOrThrow("payload");
            final int _cursorIndexOfHeaders = _cursor.getColumnIndexOrThrow("headers");
            final int _cursorIndexOfRetryCount = _cursor.getColumnIndexOrThrow("retry_count");
            final int _cursorIndexOfTtl = _cursor.getColumnIndexOrThrow("ttl");
            final int _cursorIndexOfServerFailureSupport = _cursor.getColumnIndexOrThrow("server_failure_support");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            // Presized to the row count, which the LIMIT keeps at 10 or fewer.
            final List<RetryMsg> _result = new ArrayList<RetryMsg>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RetryMsg _item_1;
                _item_1 = new RetryMsg();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item_1.id = null;
                } else {
                    _item_1.id = _cursor.getLong(_cursorIndexOfId);
                }
                _item_1.targetUrl = _cursor.getString(_cursorIndexOfTargetUrl);
                _item_1.retryType = _cursor.getString(_cursorIndexOfRetryType);
                _item_1.requestType = _cursor.getString(_cursorIndexOfRequestType);
                _item_1.payload = _cursor.getString(_cursorIndexOfPayload);
                _item_1.headers = _cursor.getString(_cursorIndexOfHeaders);
                _item_1.setRetryCount((_cursor.isNull(_cursorIndexOfRetryCount) ? null : _cursor.getInt(_cursorIndexOfRetryCount)));
                _item_1.setTtl((_cursor.isNull(_cursorIndexOfTtl) ? null : _cursor.getLong(_cursorIndexOfTtl)));
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfServerFailureSupport)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfServerFailureSupport);
                }
                _item_1.setServerFailureSupport((_tmp == null ? null : _tmp != 0));
                _item_1.setPriority((_cursor.isNull(_cursorIndexOfPriority) ? null : _cursor.getInt(_cursorIndexOfPriority)));
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Counterpart of getFailedByNames that selects flags stored as 0, i.e. false. Rows with a NULL
     * flag appear in neither list.
     */
    @Override
    public List<RetryMsg> getRetryableByNames(final List<String> types) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM retry_msg WHERE server_failure_support = 0 AND retry_type NOT IN(");
        final int _inputSize = types.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY priority DESC, ttl ASC LIMIT 10");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : types) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
            final int _cursorIndexOfTargetUrl = _cursor.getColumnIndexOrThrow("target_url");
            final int _cursorIndexOfRetryType = _cursor.getColumnIndexOrThrow("retry_type");
            final int _cursorIndexOfRequestType = _cursor.getColumnIndexOrThrow("request_type");
            final int _cursorIndexOfPayload = _cursor.getColumnIndexOrThrow("payload");
            final int _cursorIndexOfHeaders = _cursor.getColumnIndexOrThrow("headers");
            final int _cursorIndexOfRetryCount = _cursor.getColumnIndexOrThrow("retry_count");
            final int _cursorIndexOfTtl = _cursor.getColumnIndexOrThrow("ttl");
            final int _cursorIndexOfServerFailureSupport = _cursor.getColumnIndexOrThrow("server_failure_support");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            // Each row becomes its own RetryMsg; changing a returned object does not change the
            // table until it is passed to update.
            final List<RetryMsg> _result = new ArrayList<RetryMsg>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RetryMsg _item_1;
                _item_1 = new RetryMsg();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item_1.id = null;
                } else {
                    _item_1.id = _cursor.getLong(_cursorIndexOfId);
                }
                _item_1.targetUrl = _cursor.getString(_cursorIndexOfTargetUrl);
                _item_1.retryType = _cursor.getString(_cursorIndexOfRetryType);
                _item_1.requestType = _cursor.getString(_cursorIndexOfRequestType);
                _item_1.payload = _cursor.getString(_cursorIndexOfPayload);
                _item_1.headers = _cursor.getString(_cursorIndexOfHeaders);
                _item_1.setRetryCount((_cursor.isNull(_cursorIndexOfRetryCount) ? null : _cursor.getInt(_cursorIndexOfRetryCount)));
                _item_1.setTtl((_cursor.isNull(_cursorIndexOfTtl) ? null : _cursor.getLong(_cursorIndexOfTtl)));
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfServerFailureSupport)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfServerFailureSupport);
                }
                _item_1.setServerFailureSupport((_tmp == null ? null : _tmp != 0));
                _item_1.setPriority((_cursor.isNull(_cursorIndexOfPriority) ? null : _cursor.getInt(_cursorIndexOfPriority)));
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns one row whose target_url equals the given URL and whose retry_type is outside the
     * list, or null when none matches. The SQL has no ORDER BY, so when several rows match, SQLite
     * decides which one comes first.
     */
    @Override
    public RetryMsg findByUrlIn(final String targetUrl, final List<String> types) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM retry_msg WHERE target_url = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" AND retry_type NOT IN(");
        final int _inputSize = types.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The URL placeholder comes before the list, so the count is 1 plus the list size. For URL
        // u and types ["a","b"], the SQL "target_url = ? AND retry_type NOT IN(?,?)" receives u at
        // 1, a at 2 and b at 3.
        final int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // A null URL binds NULL, and "target_url = NULL" matches no row, so the method then
        // returns null.
        if (targetUrl == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, targetUrl);
        }
        // Resets to 2 so the list binding starts right after the URL, matching the placeholder
        // order in the SQL.
        _argIndex = 2;
        for (String _item : types) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
            final int _cursorIndexOfTargetUrl = _cursor.getColumnIndexOrThrow("target_url");
            final int _cursorIndexOfRetryType = _cursor.getColumnIndexOrThrow("retry_type");
            final int _cursorIndexOfRequestType = _cursor.getColumnIndexOrThrow("request_type");
            final int _cursorIndexOfPayload = _cursor.getColumnIndexOrThrow("payload");
            final int _cursorIndexOfHeaders = _cursor.getColumnIndexOrThrow("headers");
            final int _cursorIndexOfRetryCount = _cursor.getColumnIndexOrThrow("retry_count");
            final int _cursorIndexOfTtl = _cursor.getColumnIndexOrThrow("ttl");
            final int _cursorIndexOfServerFailureSupport = _cursor.getColumnIndexOrThrow("server_failure_support");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final RetryMsg _result;
            // Only the first row is mapped; any further matches stay unread.
            if (_cursor.moveToFirst()) {
                _result = new RetryMsg();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getLong(_cursorIndexOfId);
                }
                _result.targetUrl = _cursor.getString(_cursorIndexOfTargetUrl);
                _result.retryType = _cursor.getString(_cursorIndexOfRetryType);
                _result.requestType = _cursor.getString(_cursorIndexOfRequestType);
                _result.payload = _cursor.getString(_cursorIndexOfPayload);
                _result.headers = _cursor.getString(_cursorIndexOfHeaders);
                _result.setRetryCount((_cursor.isNull(_cursorIndexOfRetryCount) ? null : _cursor.getInt(_cursorIndexOfRetryCount)));
                _result.setTtl((_cursor.isNull(_cursorIndexOfTtl) ? null : _cursor.getLong(_cursorIndexOfTtl)));
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfServerFailureSupport)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfServerFailureSupport);
                }
                _result.setServerFailureSupport((_tmp == null ? null : _tmp != 0));
                _result.setPriority((_cursor.isNull(_cursorIndexOfPriority) ? null : _cursor.getInt(_cursorIndexOfPriority)));
            } else {
                // No matching row yields null rather than an empty object, so callers must check
                // for it.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row with exactly this retry_type, in no guaranteed order. A null type binds
     * NULL, matches nothing and yields an empty list.
     */
    @Override
    public List<RetryMsg> getByTypeName(final String type) {
        final String _sql = "SELECT * FROM retry_msg WHERE retry_type = ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
            final int _cursorIndexOfTargetUrl = _cursor.getColumnIndexOrThrow("target_url");
            final int _cursorIndexOfRetryType = _cursor.getColumnIndexOrThrow("retry_type");
            final int _cursorIndexOfRequestType = _cursor.getColumnIndexOrThrow("request_type");
            final int _cursorIndexOfPayload = _cursor.getColumnIndexOrThrow("payload");
            final int _cursorIndexOfHeaders = _cursor.getColumnIndexOrThrow("headers");
            final int _cursorIndexOfRetryCount = _cursor.getColumnIndexOrThrow("retry_count");
            final int _cursorIndexOfTtl = _cursor.getColumnIndexOrThrow("ttl");
            final int _cursorIndexOfServerFailureSupport = _cursor.getColumnIndexOrThrow("server_failure_support");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            // Presized from getCount. An empty result gives an empty list rather than null.
            final List<RetryMsg> _result = new ArrayList<RetryMsg>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final com.gallarix.core.model.RetryMsg _item;
                _item = new com.gallarix.core.model.RetryMsg();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                _item.targetUrl = _cursor.getString(_cursorIndexOfTargetUrl);
                _item.retryType = _cursor.getString(_cursorIndexOfRetryType);
                _item.requestType = _cursor.getString(_cursorIndexOfRequestType);
                _item.payload = _cursor.getString(_cursorIndexOfPayload);
                _item.headers = _cursor.getString(_cursorIndexOfHeaders);
                _item.setRetryCount((_cursor.isNull(_cursorIndexOfRetryCount) ? null : _cursor.getInt(_cursorIndexOfRetryCount)));
                _item.setTtl((_cursor.isNull(_cursorIndexOfTtl) ? null : _cursor.getLong(_cursorIndexOfTtl)));
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfServerFailureSupport)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfServerFailureSupport);
                }
                _item.setServerFailureSupport((_tmp == null ? null : _tmp != 0));
                _item.setPriority((_cursor.isNull(_cursorIndexOfPriority) ? null : _cursor.getInt(_cursorIndexOfPriority)));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up rows by retry_type and returns the one with the largest ttl, or null when no row
     * has that type. A null argument matches nothing and so returns null.
     */
    @Override
    public RetryMsg findByUrl(final String type) {
        // SQLite sorts NULL lowest, so under DESC a row with a NULL ttl is chosen only when no row
        // of that type has a ttl. Example: ttls 30, NULL and 90 return the 90 row.
        final String _sql = "SELECT * FROM retry_msg WHERE retry_type = ? ORDER BY ttl DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("Id");
            final int _cursorIndexOfTargetUrl = _cursor.getColumnIndexOrThrow("target_url");
            final int _cursorIndexOfRetryType = _cursor.getColumnIndexOrThrow("retry_type");
            final int _cursorIndexOfRequestType = _cursor.getColumnIndexOrThrow("request_type");
            final int _cursorIndexOfPayload = _cursor.getColumnIndexOrThrow("payload");
            final int _cursorIndexOfHeaders = _cursor.getColumnIndexOrThrow("headers");
            final int _cursorIndexOfRetryCount = _cursor.getColumnIndexOrThrow("retry_count");
            final int _cursorIndexOfTtl = _cursor.getColumnIndexOrThrow("ttl");
            final int _cursorIndexOfServerFailureSupport = _cursor.getColumnIndexOrThrow("server_failure_support");
            final int _cursorIndexOfPriority = _cursor.getColumnIndexOrThrow("priority");
            final RetryMsg _result;
            // LIMIT 1 means at most one row exists here; moveToFirst is false only when the type
            // has no rows.
            if (_cursor.moveToFirst()) {
                _result = new RetryMsg();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getLong(_cursorIndexOfId);
                }
                _result.targetUrl = _cursor.getString(_cursorIndexOfTargetUrl);
                _result.retryType = _cursor.getString(_cursorIndexOfRetryType);
                _result.requestType = _cursor.getString(_cursorIndexOfRequestType);
                _result.payload = _cursor.getString(_cursorIndexOfPayload);
                _result.headers = _cursor.getString(_cursorIndexOfHeaders);
                _result.setRetryCount((_cursor.isNull(_cursorIndexOfRetryCount) ? null : _cursor.getInt(_cursorIndexOfRetryCount)));
                _result.setTtl((_cursor.isNull(_cursorIndexOfTtl) ? null : _cursor.getLong(_cursorIndexOfTtl)));
                final Integer _tmp;
                if (_cursor.isNull(_cursorIndexOfServerFailureSupport)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getInt(_cursorIndexOfServerFailureSupport);
                }
                _result.setServerFailureSupport((_tmp == null ? null : _tmp != 0));
                _result.setPriority((_cursor.isNull(_cursorIndexOfPriority) ? null : _cursor.getInt(_cursorIndexOfPriority)));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Cleanup mirrors the other reads: close the cursor, then release the pooled query,
            // both in finally.
            _cursor.close();
            _statement.release();
        }
    }
}
