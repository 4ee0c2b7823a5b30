/*
 * Keeps stored policy groups in step with a list of group items, keyed by group name, over lookup,
 * insert and delete operations that a subclass supplies. syncGroups upserts every incoming group,
 * then deletes each stored group whose name it did not see.
 */
package com.gallarix.core.dao;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.model.PolicyGroupModel;
import com.gallarix.core.model.policy.PolicyGroupItem;

import java.util.HashMap;
import java.util.List;

public abstract class PolicyGroupDao {

    public abstract List<PolicyGroupModel> getAll();

    public abstract PolicyGroupModel getByName(String name);

    public abstract void insert(PolicyGroupModel group);

    public abstract void deleteByName(String name);

    public void syncGroups(List<PolicyGroupItem> groups) {
        HashMap<String, PolicyGroupModel> map = new HashMap<>();

        // A null list throws NullPointerException here. An empty one leaves the map empty, so
        // every stored group is deleted.
        for (PolicyGroupItem item : groups) {
            PolicyGroupModel model = new PolicyGroupModel(item);
            upsert(model);
            map.put(model.name,model);
        }
        // remove stored groups that are no longer in the given list
        List<PolicyGroupModel> existingGroups = getAll();

        for (PolicyGroupModel i : existingGroups) {
            if (!map.containsKey(i.name)) {
                deleteByName(i.name);
            }
        }
    }

    synchronized public void upsert(PolicyGroupModel group) {

        // A miss inserts the new group, and a hit copies it into the stored instance via clone and
        // writes that instance back.
        PolicyGroupModel existing = getByName(group.name);

        if (existing == null) {
            insert(group);
            LogFacade.logVerbose("Adding new PolicyGroupModel:\n" , group );
        } else {
            existing.clone(group);
            insert(existing);
            LogFacade.logVerbose("Updating PolicyGroupModel:\n" , existing );
        }

    }
}
