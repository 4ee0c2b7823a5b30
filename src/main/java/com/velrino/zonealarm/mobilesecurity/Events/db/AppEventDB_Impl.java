/*
 * Concrete Room database. createOpenHelper wires a RoomOpenHelper delegate that creates, drops and
 * validates the single app_history_event_table at schema version 1, then passes that callback to
 * the configuration's SQLite open-helper factory. onOpen stores the opened database and starts
 * invalidation tracking before user callbacks run. clearAllTables empties the table in a
 * transaction, then checkpoints the write-ahead log and vacuums. getDao builds one AppEventDaoImpl
 * lazily under double-checked locking and returns it on each later call.
 */
package com.velrino.zonealarm.mobilesecurity.Events.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppEventDB_Impl extends AppEventDB {
    /**
     * volatile lets the unlocked read in getDao see a fully constructed DAO.
     */
    private volatile AppEventDao eventDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The first hash string after the delegate must equal the one written into
        // room_master_table below, since RoomOpenHelper compares them to detect schema changes.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Primary key is the pair (hash, path), both NOT NULL; name may be null, and a
                // second insert with the same pair replaces the row.
                db.execSQL("CREATE TABLE IF NOT EXISTS `app_history_event_table` (`name` TEXT, `type` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `hash` TEXT NOT NULL, `path` TEXT NOT NULL, PRIMARY KEY(`hash`, `path`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Fixed id 42 with OR REPLACE keeps a single identity row.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ffaa5c709d876389c1ad9121e3df3cd2\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `app_history_event_table`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks is null when no RoomDatabase.Callback was registered.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) mCallbacks.get(_i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) mCallbacks.get(_i)).onOpen(db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // The expected table must match what createAllTables builds: column names, types,
                // NOT NULL flags and primary-key positions (hash 1, path 2); any difference throws
                // IllegalStateException.
                final HashMap<String, TableInfo.Column> _columnsAppEvent = new HashMap<>(5);
                _columnsAppEvent.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                _columnsAppEvent.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
                _columnsAppEvent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0));
                _columnsAppEvent.put("hash", new TableInfo.Column("hash", "TEXT", true, 1));
                _columnsAppEvent.put("path", new TableInfo.Column("path", "TEXT", true, 2));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAppEvent = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesAppEvent = new HashSet<>(0);
                final TableInfo _infoAppEvent = new TableInfo("app_history_event_table", _columnsAppEvent, _foreignKeysAppEvent, _indicesAppEvent);
                final TableInfo _existingAppEvent = TableInfo.read(db, "app_history_event_table");
                if (!_infoAppEvent.equals(_existingAppEvent)) {
                    throw new IllegalStateException("Migration didn't properly handle app_history_event_table(com.velrino.zonealarm.mobilesecurity.Events.db.AppEvent).\n"
                            + " Expected:\n" + _infoAppEvent + "\n"
                            + " Found:\n" + _existingAppEvent);
                }
            }
        }, "ffaa5c709d876389c1ad9121e3df3cd2", "b8a2776ff73f35ffbbc69568fd0b9f66");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "app_history_event_table");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `app_history_event_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after endTransaction, and VACUUM only when no outer transaction is open,
            // because SQLite refuses VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public AppEventDao getDao() {
        if (eventDao != null) {
            return eventDao;
        } else {
            // Locks on this database instance, so concurrent first calls create only one DAO.
            synchronized(this) {
                if(eventDao == null) {
                    eventDao = new AppEventDaoImpl(this);
                }
                return eventDao;
            }
        }
    }
}
