package com.gallarix.core.model.policy;

/** A mitigation of a policy file: a threat factor and its group. */
public class Mitigation {
    private String threat;
    private String group;

    public String getThreat() {
        return threat;
    }

    public String getGroup() {
        return group;
    }
}
