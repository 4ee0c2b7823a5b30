/*
 * Room database holding the seen-app table, kept as a process-wide singleton that initialize
 * builds once; getInstance returns null until then. getNewAppEvents loads records from the last
 * four hours, keeps each scanned app whose path is non-empty and not among their hashes, stores
 * those as new records stamped now and returns them. recordAppChanges deletes the records of
 * changed apps, so a later scan counts them as new again.
 */
package com.velrino.zonealarm.mobilesecurity.Events.db;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.velrino.zonealarm.mobilesecurity.Apps.AppScanResult;
import com.velrino.zonealarm.mobilesecurity.Model.appsinstalledchange.AppCollectionChangeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class AppEventDB extends RoomDatabase {

    public abstract AppEventDao getDao();

    private static final Object lock = new Object();
    private static AppEventDB instance;

    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // The application context keeps the database from holding an Activity; a
                    // schema version with no migration drops and recreates the table, losing
                    // stored records.
                    instance = (AppEventDB) Room.databaseBuilder(context.getApplicationContext(), AppEventDB.class, "app_event_db")
                            .fallbackToDestructiveMigration().build();
                }
            }
        }
    }

    public static AppEventDB getInstance() {
        return instance;
    }

    public List<AppEvent> getNewAppEvents(List<AppScanResult> appsFromPms) {
        long now = System.currentTimeMillis();

        AppEventDao dao = getDao();
        // Example: now 20,000,000 ms gives cutoff 20,000,000 − 14,400,000 = 5,600,000;
        // getEventsSince keeps only rows strictly later than that.
        List<AppEvent> eventsFromDb = dao.getEventsSince(now - TimeUnit.HOURS.toMillis(4));
        Map<String, AppEvent> eventsMap = new HashMap<>();
        io.reactivex.Observable.fromIterable(eventsFromDb).forEach(e -> {
            // Keyed by hash alone, so the later filter ignores each record's path.
            eventsMap.put(e.getKey().getHash(), e);
        }).dispose();

        List<AppEvent> newEvents = new ArrayList<>();
        io.reactivex.Observable.fromIterable(appsFromPms)
                .filter(app -> !org.apache.commons.lang3.StringUtils.isEmpty(app.getPath()) && !eventsMap.containsKey(app.getPath()))
                .forEach(app -> {
                    // The app path is stored as the hash, the app id as both path and name, and
                    // the scan status as the type.
                    newEvents.add(new AppEvent(app.getPath(), app.getAppId(), app.getAppId(), app.getStatus(), now));
                }).dispose();
        dao.insertAll(newEvents);
        return newEvents;
    }

    /**
     * Removes the stored event for each changed app so it is no longer in the seen set. The key is
     * built as getNewAppEvents stores it: the app id (AppScanResult.getPath) as hash and the package name
     * (AppScanResult.getAppId) as path.
     */
    public void recordAppChanges(List<AppCollectionChangeData> changeData) {
        List<AppEvent.AppEventKey> keysToDelete = new ArrayList<>();
        io.reactivex.Observable.fromIterable(changeData).forEach(c -> {
            keysToDelete.add(new AppEvent.AppEventKey(c.getAppId(), c.getPackageName()));
        }).dispose();
        // The DAO runs every delete inside one transaction.
        getDao().deleteKeys(keysToDelete);
    }
}
