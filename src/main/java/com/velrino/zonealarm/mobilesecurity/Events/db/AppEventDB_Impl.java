package com.velrino.zonealarm.mobilesecurity.Events.db;

import android.arch.b.b.f_2;
import android.arch.b.b.h_2;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database holding only app_history_event_table. The CREATE statement, the column map in
 * validateMigration and the identity string must change together.
 */
public class AppEventDB_Impl extends AppEventDB {
    private volatile AppEventDao eventDao;

    @Override
    protected android.arch.b.a.c_2 createOpenHelper(android.arch.b.b.a_2 configuration) {
        final h_2 _openCallback = new h_2(configuration, new h_2.a_2(1) {
            @Override
            public void createAllTables(android.arch.b.a.b_2 db) {
                // The composite primary key (hash, path) means that a second event for the same
                // pair replaces the first under INSERT OR REPLACE. Name is the only nullable
                // column.
                db.c("CREATE TABLE IF NOT EXISTS `app_history_event_table` (`name` TEXT, `type` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `hash` TEXT NOT NULL, `path` TEXT NOT NULL, PRIMARY KEY(`hash`, `path`))");
                db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 stores the schema identity string. It must equal the first string literal
                // passed after this callback.
                db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ffaa5c709d876389c1ad9121e3df3cd2\")");
            }

            @Override
            public void dropAllTables(android.arch.b.a.b_2 db) {
                db.c("DROP TABLE IF EXISTS `app_history_event_table`");
            }

            @Override
            protected void onCreate(android.arch.b.a.b_2 db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        ((f_2.b_2) mCallbacks.get(_i)).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(android.arch.b.a.b_2 db) {
                // The handle is stored before any callback runs so that callbacks can use it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        ((f_2.b_2) mCallbacks.get(_i)).onOpen(db);
                    }
                }
            }

            // Compares the live table against the expected columns. Any difference in type,
            // nullability or primary-key position (hash 1, path 2) throws instead of opening a
            // mismatched table.
            @Override
            protected void validateMigration(android.arch.b.a.b_2 db) {
                final HashMap<String, android.arch.b.b.b.b_2.a_2> _columnsAppEvent = new HashMap<>(5);
                _columnsAppEvent.put("name", new android.arch.b.b.b.b_2.a_2("name", "TEXT", false, 0));
                _columnsAppEvent.put("type", new android.arch.b.b.b.b_2.a_2("type", "INTEGER", true, 0));
                _columnsAppEvent.put("timestamp", new android.arch.b.b.b.b_2.a_2("timestamp", "INTEGER", true, 0));
                _columnsAppEvent.put("hash", new android.arch.b.b.b.b_2.a_2("hash", "TEXT", true, 1));
                _columnsAppEvent.put("path", new android.arch.b.b.b.b_2.a_2("path", "TEXT", true, 2));
                final HashSet<android.arch.b.b.b.b_2.b_3> _foreignKeysAppEvent = new HashSet<>(0);
                final HashSet<android.arch.b.b.b.b_2.d_2> _indicesAppEvent = new HashSet<>(0);
                final android.arch.b.b.b.b_2 _infoAppEvent = new android.arch.b.b.b.b_2("app_history_event_table", _columnsAppEvent, _foreignKeysAppEvent, _indicesAppEvent);
                final android.arch.b.b.b.b_2 _existingAppEvent = android.arch.b.b.b.b_2.a(db, "app_history_event_table");
                if (!_infoAppEvent.equals(_existingAppEvent)) {
                    throw new IllegalStateException("Migration didn't properly handle app_history_event_table(com.velrino.zonealarm.mobilesecurity.Events.db.AppEvent).\n"
                            + " Expected:\n" + _infoAppEvent + "\n"
                            + " Found:\n" + _existingAppEvent);
                }
            }
        }, "ffaa5c709d876389c1ad9121e3df3cd2", "b8a2776ff73f35ffbbc69568fd0b9f66");
        final android.arch.b.a.c_2.b_2 _sqliteConfig = android.arch.b.a.c_2.b_2.a(configuration.b)
                .a(configuration.c)
                .a(_openCallback)
                .a();
        return configuration.a.a(_sqliteConfig);
    }

    @Override
    protected android.arch.b.b.d_2 createInvalidationTracker() {
        return new android.arch.b.b.d_2(this, "app_history_event_table");
    }

    /**
     * Not allowed on the main thread. The delete commits inside a transaction, and endTransaction
     * runs in finally even on failure. The WAL checkpoint and the optional VACUUM run only after
     * the transaction has ended, because VACUUM cannot run inside one.
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final android.arch.b.a.b_2 _db = super.getOpenHelper().a();
        try {
            super.beginTransaction();
            _db.c("DELETE FROM `app_history_event_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.b("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.d()) {
                _db.c("VACUUM");
            }
        }
    }

    /**
     * Lazily creates one DAO per database. The volatile field lets the unsynchronized first read
     * see a fully built instance.
     */
    @Override
    public AppEventDao getDao() {
        if (eventDao != null) {
            return eventDao;
        } else {
            synchronized(this) {
                if(eventDao == null) {
                    eventDao = new AppEventDaoImpl(this);
                }
                return eventDao;
            }
        }
    }
}
