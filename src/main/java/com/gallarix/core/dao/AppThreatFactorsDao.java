/*
 * Declares the storage calls for per-app threat factor records and builds an upsert from them.
 * save looks a record up by app id and either inserts the new model or merges it into the found
 * one, then writes the result back.
 */
package com.gallarix.core.dao;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.model.AppThreatFactorsModel;

import java.util.List;

public abstract class AppThreatFactorsDao {

    public abstract void insert(AppThreatFactorsModel appThreatFactors);

    public abstract void deleteByAppId(String appId);

    public abstract AppThreatFactorsModel findByAppId(String appId);

    public abstract List<AppThreatFactorsModel> findAll();

    public void save(AppThreatFactorsModel appThreatFactorsModel) {
        AppThreatFactorsModel foundExisting = findByAppId(appThreatFactorsModel.appId);
        if (foundExisting == null) {
            insert(appThreatFactorsModel);

            LogFacade.logVerbose("Adding new AppThreatFactorsModel:\n", appThreatFactorsModel);
        } else {
            // The merged object is written back through insert, which the Room implementation runs
            // as INSERT OR REPLACE.
            foundExisting.clone(appThreatFactorsModel);
            insert(foundExisting);

            LogFacade.logVerbose("Updating AppThreatFactorsModel:\n", foundExisting);
        }
    }
}
