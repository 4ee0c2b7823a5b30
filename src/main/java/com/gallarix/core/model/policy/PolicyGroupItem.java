package com.gallarix.core.model.policy;

import com.gallarix.core.model.PolicyGroupModel;

/** A policy group; on the wire {"name": {"summary": ...}} (PolicyGroupItemAdapter). */
public class PolicyGroupItem {
    private transient String name;
    private String summary;

    public PolicyGroupItem() {
    }

    public PolicyGroupItem(String name, String summary) {
        this.name = name;
        this.summary = summary;
    }

    public PolicyGroupItem(PolicyGroupModel model) {
        this(model.name, model.summary);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }
}
