/*
 * Records that a package was seen at a given version. recordVersion looks up the matching row and
 * either refreshes its timestamp through update or inserts a new row through insert. The lookup
 * and the write are synchronized on the DAO instance. As a result, two recordVersion calls on the
 * same object cannot both find no row and both insert.
 */
package com.gallarix.core.dao;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.model.AppChangeModel;

public abstract class AppChangeDao {

    public abstract void insert(AppChangeModel apk);

    public abstract AppChangeModel getByPackageAndVersion(String packageName, String version);

    public abstract void deleteAll();

    public abstract void update(AppChangeModel appChangeModel);

    public synchronized void recordVersion(String packageName, String version) {

        AppChangeModel appChangeModel = getByPackageAndVersion(packageName, version);

        if (appChangeModel != null) {
            LogFacade.logInfo(
                    "package: " + packageName +
                            " with version: " + version +
                            " already exist. updating row");

            appChangeModel.setTimestamp(System.currentTimeMillis());
            update(appChangeModel);

        } else {
            LogFacade.logInfo(
                    "package: " + packageName +
                            " with version: " + version +
                            " is new. adding row");

            appChangeModel = new AppChangeModel(packageName, version, 1);
            insert(appChangeModel);
        }
    }
}
