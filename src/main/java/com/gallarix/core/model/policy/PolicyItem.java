package com.gallarix.core.model.policy;

import com.gallarix.core.policy.enums.PolicyItemType;

/** An entry of a policy list (black list, white list, ...); its type field holds the JSON name. */
public abstract class PolicyItem {
    private PolicyItemType type;
    private transient String policy;

    public PolicyItemType getType() {
        return type;
    }

    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }
}
