/*
 * Declares bulk insert, listing, counting and clearing of stored scanned-app records.
 */
package com.gallarix.core.dao;

import com.gallarix.core.model.ScannedAppsModel;

import java.util.List;

public abstract class ScannedAppsDao {
    public abstract void deleteAll();

    public abstract List<ScannedAppsModel> getAll();

    public abstract int count();

    public abstract void insert(List<ScannedAppsModel> apps);
}
