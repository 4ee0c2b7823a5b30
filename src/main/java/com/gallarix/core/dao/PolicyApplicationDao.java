/*
 * Keeps stored application policy records in step with a list of policy items, using lookup,
 * insert and delete operations that a subclass supplies. A record is keyed by its sha when it has
 * one and by its package name otherwise, and upsert, delete and the sync's removal pass all follow
 * that rule. syncApplications upserts each incoming item and remembers its key, then deletes every
 * stored record whose key it did not see.
 */
package com.gallarix.core.dao;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.model.PolicyApplicationModel;
import com.gallarix.core.model.policy.PolicyApplicationItem;
import com.gallarix.core.model.policy.PolicyBinaryItem;
import com.gallarix.core.model.policy.PolicyItem;

import org.apache.commons.collections4.CollectionUtils;

import java.util.HashMap;
import java.util.List;

public abstract class PolicyApplicationDao {

    public abstract List<PolicyApplicationModel> getAll();

    public abstract PolicyApplicationModel getByPackageName(String packageName);

    public abstract PolicyApplicationModel getBySha(String sha);

    public abstract void insert(PolicyApplicationModel app);

    public abstract void deleteByPackageName(String packageName);

    public abstract void deleteBySha(String sha);

    /**
     * Gets an app by package name, falling back to the sha when no app has that package name.
     *
     * @param packageNameOrSha package name
     * @param sha              sha
     * @return PolicyApplicationModel or null.
     */
    synchronized public PolicyApplicationModel getByPackageOrSha(String packageNameOrSha, String sha) {
        // Each argument is used for one lookup only: the first as a package name, the second as a
        // sha.
        PolicyApplicationModel item = getByPackageName(packageNameOrSha);
        if (item == null) {
            // couldn't find by package name, search by SHA
            item = getBySha(sha);
        }
        return item;
    }

    /**
     * Each upsert and delete takes the instance lock on its own; the sync as a whole does not hold
     * that lock between steps.
     */
    public void syncApplications(List<PolicyItem> applications) {
        HashMap<String,PolicyApplicationModel> map = new HashMap<>();
        // A null or empty list leaves the map empty, so the removal pass below deletes every
        // stored record.
        if (CollectionUtils.isNotEmpty(applications)) {

            for (PolicyItem item : applications) {
                PolicyApplicationModel model = null;
                switch (item.getType()) {
                    case APPLICATION:
                        PolicyApplicationItem aitem = (PolicyApplicationItem)item;
                        model = new PolicyApplicationModel(aitem);
                        upsert(model);
                        // Application items are remembered by package name, and binary items below
                        // by sha.
                        map.put(model.packageName,model);
                        break;
                    case BINARY:
                        PolicyBinaryItem bitem = (PolicyBinaryItem) item;
                        model = new PolicyApplicationModel(bitem);
                        upsert(model);
                        map.put(model.sha,model);
                        break;
                    default:
                        // Items of other types are neither stored nor remembered.
                        LogFacade.logVerbose("got unsupported type:" , item.getType());
                }
            }
        }
        // remove stored entries that are no longer in the given list
        List<PolicyApplicationModel> existingApps = getAll();
        if (CollectionUtils.isNotEmpty(existingApps)) {
            for (PolicyApplicationModel i : existingApps) {
                // Example: stored records {sha null, package "x"} and {sha "s1"} with one incoming
                // application "x" leave the map holding only "x", so the "s1" record is deleted.
                if ((i.sha == null) ? !map.containsKey(i.packageName) : !map.containsKey(i.sha)) {
                    delete(i);
                    LogFacade.logVerbose("Deleting old PolicyApplicationModel:\n" , i);
                }
            }
        }
    }

    /**
     * Looks the record up by its key. A miss inserts the new model, and a hit copies it into the
     * stored instance via clone and writes that instance back.
     */
    synchronized public void upsert(PolicyApplicationModel application) {
        PolicyApplicationModel existing;

        if (application.sha == null) {
            existing = getByPackageName(application.packageName);
        } else {
             existing = getBySha(application.sha);
        }
        if (existing == null) {
            insert(application);
            LogFacade.logVerbose("Adding new PolicyApplicationModel:\n" , application);
        } else {
            existing.clone(application);
            insert(existing);
            LogFacade.logVerbose("Updating PolicyApplicationModel:\n" , existing );
        }
    }

    /**
     * A model with a sha is deleted by sha only, even if it also has a package name.
     */
    synchronized public void delete(PolicyApplicationModel application) {
        if (application.sha == null) {
            deleteByPackageName(application.packageName);
        } else {
            deleteBySha(application.sha);
        }
    }
}
