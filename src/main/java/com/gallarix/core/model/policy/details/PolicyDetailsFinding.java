package com.gallarix.core.model.policy.details;

import java.util.List;

/** The mitigation names found in one policy group. */
public class PolicyDetailsFinding {
    private String group;
    private List<String> threatFactors;

    public PolicyDetailsFinding(String group, List<String> names) {
        this.group = group;
        this.threatFactors = names;
    }
}
