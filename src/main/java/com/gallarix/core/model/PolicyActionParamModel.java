package com.gallarix.core.model;

import java.util.Map;

/** Row of table policy_action_params: the parameters of one policy action. */
public class PolicyActionParamModel {
    public Long id;
    public String action;
    public Map<String, String> actionParams;

    public PolicyActionParamModel() {
    }

    public PolicyActionParamModel(String action, Map<String, String> actionParams) {
        this.action = action;
        this.actionParams = actionParams;
    }
}
