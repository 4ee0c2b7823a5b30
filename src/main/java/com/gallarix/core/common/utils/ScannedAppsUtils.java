/*
 * Keeps a stored list of app IDs through the ScannedAppsDao taken once from the DatabaseHolder at
 * construction. It reads every row back as a set of IDs, inserts a batch of rows built from a
 * given set, and deletes or counts all rows.
 */
package com.gallarix.core.common.utils;

import com.gallarix.core.dao.ScannedAppsDao;
import com.gallarix.core.db.DatabaseHolder;
import com.gallarix.core.model.ScannedAppsModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScannedAppsUtils {

    ScannedAppsDao mScannedAppsModelDao;

    public ScannedAppsUtils(DatabaseHolder databaseHandler) {
        mScannedAppsModelDao = databaseHandler.getScannedAppsDao();
    }

    /**
     * Repeated IDs across stored rows collapse to one entry. A null or empty DAO result gives an
     * empty set, never null.
     */
    public Set<String> getAppIdsSet() {
        Set<String> appIdsSet = new HashSet<>();
        List<ScannedAppsModel> appsModels = mScannedAppsModelDao.getAll();
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(appsModels)) {
            for (ScannedAppsModel appsModel : appsModels) {
                appIdsSet.add(appsModel.getAppId());
            }
        }
        return appIdsSet;
    }

    public void saveAll(Set<String> scannedApps) {
        // A null or empty set returns without touching the DAO, so insert is never called with an
        // empty list.
        if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(scannedApps)) {
            List<ScannedAppsModel> scannedAppsModels = new ArrayList<>();

            for (String scannedAppId : scannedApps) {
                scannedAppsModels.add(new ScannedAppsModel(scannedAppId));
            }

            mScannedAppsModelDao.insert(scannedAppsModels);
        }
    }

    public void deleteAll() {
        mScannedAppsModelDao.deleteAll();
    }

    public int count() {
        return mScannedAppsModelDao.count();
    }
}
