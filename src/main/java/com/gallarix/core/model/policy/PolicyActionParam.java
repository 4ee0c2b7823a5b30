package com.gallarix.core.model.policy;

import java.util.Map;

/** An entry of the policy's action_params: the parameters of one threat action. */
public class PolicyActionParam {
    public String action;
    public Map<String, String> params;

    public PolicyActionParam(String action, Map<String, String> params) {
        this.action = action;
        this.params = params;
    }
}
