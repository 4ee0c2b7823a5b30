package com.gallarix.core.model;

import com.gallarix.core.model.policy.PolicyGroupItem;

/** Row of table policy_groups. */
public class PolicyGroupModel {
    public Long id;
    public String name;
    public String summary;

    public PolicyGroupModel() {
    }

    public PolicyGroupModel(PolicyGroupItem item) {
        name = item.getName();
        summary = item.getSummary();
    }

    /** Copies every field but the id from other. */
    public void clone(PolicyGroupModel other) {
        name = other.name;
        summary = other.summary;
    }
}
