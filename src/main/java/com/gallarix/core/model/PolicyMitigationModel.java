package com.gallarix.core.model;

import com.gallarix.core.model.policy.PolicyMitigationItem;
import com.gallarix.core.model.type_converters.ThreatActionsListTypeConverter;
import com.gallarix.core.policy.enums.RiskLevel;
import com.gallarix.core.policy.enums.ThreatAction;

import java.util.ArrayList;
import java.util.List;

/** Row of table policy_mitigations; the action lists are stored as JSON. */
public class PolicyMitigationModel {
    public Long id;
    public String name;
    public RiskLevel riskLevel;
    public String actionsOn;
    public String actionsOff;
    public String group;

    public PolicyMitigationModel() {
    }

    public PolicyMitigationModel(PolicyMitigationItem item) {
        name = item.getName();
        riskLevel = item.getRiskLevel();
        actionsOn = toJson(item.getActionsOn());
        actionsOff = toJson(item.getActionsOff());
        group = item.getGroup();
    }

    private static String toJson(List<ThreatAction> actions) {
        return actions == null ? null : ThreatActionsListTypeConverter.threatActionListToString(new ArrayList<>(actions));
    }

    /** Copies every field but the id from other. */
    public void clone(PolicyMitigationModel other) {
        name = other.name;
        riskLevel = other.riskLevel;
        actionsOn = other.actionsOn;
        actionsOff = other.actionsOff;
        group = other.group;
    }
}
