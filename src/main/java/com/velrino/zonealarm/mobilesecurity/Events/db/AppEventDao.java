/*
 * Declares the record table's queries; deleteKeys deletes each key in turn and insertAll forwards
 * to insert, giving subclasses one place to wrap each in a transaction.
 */
package com.velrino.zonealarm.mobilesecurity.Events.db;

import java.util.List;

abstract class AppEventDao {
    abstract List<AppEvent> getEventsSince(long timestamp);

    abstract void deleteByHashAndPath(String hash, String path);

    abstract void insert(List<AppEvent> events);

    void deleteKeys(List<AppEvent.AppEventKey> keys){
        for(AppEvent.AppEventKey key : keys) {
            deleteByHashAndPath(key.getHash(), key.getPath());
        }
    }

    void insertAll(List<AppEvent> newAppEvents) {
        insert(newAppEvents);
    }
}
