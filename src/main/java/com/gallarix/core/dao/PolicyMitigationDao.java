/*
 * Keeps stored policy mitigations in step with a list of mitigation items, keyed by mitigation
 * name, over lookup, count, insert and delete operations that a subclass supplies. syncMitigations
 * upserts every incoming item, then deletes each stored mitigation whose name was not in the list.
 */
package com.gallarix.core.dao;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.model.PolicyMitigationModel;
import com.gallarix.core.model.policy.PolicyMitigationItem;

import java.util.HashMap;
import java.util.List;

public abstract class PolicyMitigationDao {

    public abstract List<PolicyMitigationModel> getAll();

    public abstract PolicyMitigationModel getByName(String name);

    public abstract List<PolicyMitigationModel> getByNames(String[] names);

    public abstract int count();

    public abstract void insert(PolicyMitigationModel mitigation);

    public abstract void deleteByName(String name);

    public void syncMitigations(List<PolicyMitigationItem> mitigations) {
        HashMap<String, PolicyMitigationModel> map = new HashMap<>();

        // A null list throws NullPointerException here. An empty one leaves the map empty, so
        // every stored mitigation is removed.
        for (PolicyMitigationItem item : mitigations) {
            PolicyMitigationModel model = new PolicyMitigationModel(item);
            upsert(model);
            map.put(model.name,model);
        }
        // remove stored mitigations that are no longer in the given list
        List<PolicyMitigationModel> existingMitigations = getAll();

        for (PolicyMitigationModel i : existingMitigations) {
            if (!map.containsKey(i.name)) {
                deleteByName(i.name);
            }
        }
    }

    synchronized public void upsert(PolicyMitigationModel mitigation) {

        // Example: with two incoming items both named "m", the first upsert inserts a row and the
        // second finds that row and overwrites it, so one record remains.
        PolicyMitigationModel existing = getByName(mitigation.name);
        if (existing == null) {
            insert(mitigation);
            LogFacade.logVerbose("Adding new PolicyMitigationModel:\n", mitigation );
        } else {
            existing.clone(mitigation);
            insert(existing);
            LogFacade.logVerbose("Updating PolicyMitigationModel:\n", existing );
        }
    }
}
