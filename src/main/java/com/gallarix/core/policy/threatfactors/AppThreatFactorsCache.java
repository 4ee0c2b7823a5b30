/*
 * Keeps per-app threat factors in a DAO-backed store with an expiry time and drops expired entries
 * as they are read. Reads compare the current wall-clock time with each record's validity limit,
 * wrap valid records in AppThreatFactors and delete expired ones by app id. Writes build a record
 * from the details, the current time and a TTL, with getRandomTtl offering a TTL between 20 and 24
 * hours. Errors in each method are logged, not thrown.
 */
package com.gallarix.core.policy.threatfactors;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.dao.AppThreatFactorsDao;
import com.gallarix.core.model.AppThreatFactorsModel;
import com.gallarix.core.model.policy.AppThreatFactors;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AppThreatFactorsCache {

    private AppThreatFactorsDao cache;

    public AppThreatFactorsCache(AppThreatFactorsDao cache) {
        this.cache = cache;
    }

    public Map<String, AppThreatFactors> getAllThreatFactors() {
        Map<String, AppThreatFactors> appsThreatFactors = new HashMap<>();
        boolean tfStillValid;
        long currentTime = System.currentTimeMillis();

        try {
            // An exception partway through returns the map with whatever entries were added before
            // it. Two valid records with the same app id leave the later one in the map.
            Collection<AppThreatFactorsModel> tfFromDB = cache.findAll();
            for (AppThreatFactorsModel tfModel : tfFromDB) {
                // A negative validity limit is treated as 0, which any current time exceeds, so
                // such a record counts as expired and is deleted. A record valid up to and
                // including the current millisecond is kept.
                tfStillValid = currentTime <= (tfModel.getValidUntil() >= 0 ? tfModel.getValidUntil() : 0);
                if (tfStillValid) {
                    AppThreatFactors appTFs = new AppThreatFactors(tfModel);
                    appsThreatFactors.put(appTFs.getAppId(), appTFs);
                } else {
                    cache.deleteByAppId(tfModel.appId);
                    LogFacade.logVerbose("Deleting TF:\n", tfModel);
                    LogFacade.logInfo("Deleting TF: "  + tfModel.appId);
                }
            }
        } catch (Exception e) {
            LogFacade.logDebug("Error getting cached TFs");
        }

        return appsThreatFactors;
    }

    /**
     * Returns null when there is no record, when the record has expired (it is then deleted), or
     * when the lookup fails.
     */
    public AppThreatFactors getThreatFactors(String appId) {
        boolean tfStillValid;
        AppThreatFactors appTFs = null;
        long currentTime = System.currentTimeMillis();
        AppThreatFactorsModel tfModel = null;
        try {
            tfModel = cache.findByAppId(appId);
            if (tfModel == null) {
                LogFacade.logInfo("No TF in cache for " + appId);
                return null;
            }

            tfStillValid = currentTime <= (tfModel.getValidUntil() >= 0 ? tfModel.getValidUntil() : 0);
            if (tfStillValid) {
                appTFs = new AppThreatFactors(tfModel);
            } else {
                cache.deleteByAppId(tfModel.appId);
                LogFacade.logVerbose("Deleting TF:\n", tfModel);
                LogFacade.logInfo("Deleting TF: " + tfModel.appId);
            }

        } catch (Exception e) {
            LogFacade.logError("Error getting cached TFs", e);
        }

        return appTFs;
    }

    /**
     * A failed save is only logged as a warning; nothing is returned, so callers cannot tell
     * whether the record was stored.
     */
    public void cacheThreatFactors(AppThreatFactorsDetails appThreatFactors, String appId, long ttl) {
        try {
            AppThreatFactorsModel tfModel = new AppThreatFactorsModel(appThreatFactors.getHash(),
                    appId, Arrays.asList((appThreatFactors.getThreatFactors())),
                    System.currentTimeMillis(), ttl, appThreatFactors.getState());
            cache.save(tfModel);
            LogFacade.logVerbose("Updating TFs", appId);
        } catch (Exception e) {
            LogFacade.logWarningWithThrowable("Error while updating TF", e);
        }
    }

    public long getRandomTtl() {
        // nextInt(5) gives 0 to 4, so the TTL is 20 to 24 whole hours in milliseconds; for example
        // 3 gives 23 × 3,600,000 = 82,800,000.
        return (20 + new Random().nextInt(5)) * 60 * 60 * 1000L;
    }
}
