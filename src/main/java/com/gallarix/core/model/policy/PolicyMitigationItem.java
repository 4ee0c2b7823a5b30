package com.gallarix.core.model.policy;

import com.google.gson.annotations.SerializedName;
import com.gallarix.core.model.PolicyMitigationModel;
import com.gallarix.core.model.type_converters.ThreatActionsListTypeConverter;
import com.gallarix.core.policy.enums.RiskLevel;
import com.gallarix.core.policy.enums.ThreatAction;

import java.util.List;

/** A policy mitigation; on the wire {"name": {"risk_level", "actions_on", "actions_off"}}. */
public class PolicyMitigationItem {
    private transient String name;
    @SerializedName("risk_level")
    private RiskLevel riskLevel;
    @SerializedName("actions_on")
    private List<ThreatAction> actionsOn;
    @SerializedName("actions_off")
    private List<ThreatAction> actionsOff;
    private String group;

    public PolicyMitigationItem() {
    }

    public PolicyMitigationItem(String threat, String group) {
        this.name = threat;
        this.group = group;
    }

    public PolicyMitigationItem(PolicyMitigationModel model) {
        this.name = model.name;
        this.riskLevel = model.riskLevel;
        this.actionsOn = ThreatActionsListTypeConverter.stringToThreatActionList(model.actionsOn);
        this.actionsOff = ThreatActionsListTypeConverter.stringToThreatActionList(model.actionsOff);
        this.group = model.group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RiskLevel getRiskLevel() {
        return riskLevel;
    }

    public List<ThreatAction> getActionsOn() {
        return actionsOn;
    }

    public List<ThreatAction> getActionsOff() {
        return actionsOff;
    }

    public String getGroup() {
        return group;
    }
}
