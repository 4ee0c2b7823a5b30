package com.gallarix.core.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gallarix.core.model.PolicyActionParamModel;

import java.util.Map;

/** Room implementation of PolicyActionParamDao over table policy_action_params. */
public class PolicyActionParamDaoImpl extends PolicyActionParamDao {
    private final RoomDatabase __db;
    private static final Gson GSON = new Gson();
    private final EntityInsertionAdapter<PolicyActionParamModel> __insertionAdapterOfPolicyActionParamModel;

    public PolicyActionParamDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPolicyActionParamModel = new EntityInsertionAdapter<PolicyActionParamModel>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `policy_action_params`(`Id`,`action`,`action_params`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PolicyActionParamModel value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.action == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.action);
                }
                final String _tmp3 = paramsToString(value.actionParams);
                if (_tmp3 == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp3);
                }
            }
        };
    }

    @Override
    public void insert(PolicyActionParamModel model) {
        __db.beginTransaction();
        try {
            __insertionAdapterOfPolicyActionParamModel.insert(model);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        final String _sql = "DELETE FROM policy_action_params";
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

    @Override
    public PolicyActionParamModel getByAction(String action) {
        final String _sql = "SELECT * FROM policy_action_params WHERE action = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (action == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, action);
        }
        _argIndex++;
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _c1 = _cursor.getColumnIndexOrThrow("Id");
            final int _c2 = _cursor.getColumnIndexOrThrow("action");
            final int _c3 = _cursor.getColumnIndexOrThrow("action_params");
            final PolicyActionParamModel _result;
            if (_cursor.moveToFirst()) {
                _result = new PolicyActionParamModel();
                _result.id = (_cursor.isNull(_c1) ? null : _cursor.getLong(_c1));
                _result.action = _cursor.getString(_c2);
                _result.actionParams = stringToParams(_cursor.getString(_c3));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    private static String paramsToString(Map<String, String> params) {
        return params == null ? null : GSON.toJson(params);
    }

    private static Map<String, String> stringToParams(String json) {
        return json == null ? null : GSON.<Map<String, String>>fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
