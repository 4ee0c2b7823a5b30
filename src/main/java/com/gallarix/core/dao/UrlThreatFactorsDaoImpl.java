/*
 * Stores URL threat factors in the url_threat_factors table of the RoomDatabase given to the
 * constructor. The insertion holder binds each model's URL and its list of factors, which
 * StringsListTypeConverter turns into one string column. deleteAll borrows a shared DELETE
 * statement and runs it in a transaction that commits only when the delete returns normally.
 */
package com.gallarix.core.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.SharedSQLiteStatement;

import com.gallarix.core.model.URLThreatFactorsModel;
import com.gallarix.core.model.type_converters.StringsListTypeConverter;

@SuppressWarnings({"unchecked", "deprecation","SyntaxError"})
public class UrlThreatFactorsDaoImpl extends UrlThreatFactorsDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertionAdapter;

    private final SharedSQLiteStatement deleteAllQuery;

    public UrlThreatFactorsDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<URLThreatFactorsModel>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `url_threat_factors`(`Id`,`url`,`threat_factors`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, URLThreatFactorsModel entity) {
                if (entity.id == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.id);
                }
                if (entity.mURL == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.mURL);
                }
                // The factor list becomes a single string before binding; when the converter gives
                // null, the column gets SQL NULL.
                final String _tmp = StringsListTypeConverter.listToString(entity.mThreatFactors);
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp);
                }
            }
        };
        this.deleteAllQuery = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM url_threat_factors";
            }
        };
    }

    @Override
    public void deleteAll() {
        // The statement is released in finally after endTransaction, so it goes back to its holder
        // even if the delete throws.
        final SupportSQLiteStatement stmt = deleteAllQuery.acquire();
        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllQuery.release(stmt);
        }
    }
}
