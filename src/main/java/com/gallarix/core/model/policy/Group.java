package com.gallarix.core.model.policy;

/** A group of a policy file. */
public class Group {
    private String group;
    private String summary;

    public String getGroup() {
        return group;
    }

    public String getSummary() {
        return summary;
    }
}
