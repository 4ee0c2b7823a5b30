package com.gallarix.core.dao;

import com.gallarix.core.model.PolicyActionParamModel;
import com.gallarix.core.model.policy.PolicyActionParam;

import java.util.List;

/** DAO of table policy_action_params: the parameters of each threat action. */
public abstract class PolicyActionParamDao {

    public abstract void insert(PolicyActionParamModel model);

    public abstract void deleteAll();

    public abstract PolicyActionParamModel getByAction(String action);

    /** Replaces the stored parameters with those of the policy, one row per action. */
    public synchronized void replaceAll(List<PolicyActionParam> params) {
        deleteAll();
        if (params != null) {
            for (PolicyActionParam param : params) {
                PolicyActionParamModel model = new PolicyActionParamModel();
                model.action = param.action;
                model.actionParams = param.params;
                insert(model);
            }
        }
    }
}
