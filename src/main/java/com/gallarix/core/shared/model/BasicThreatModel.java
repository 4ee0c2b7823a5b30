package com.gallarix.core.shared.model;

import com.gallarix.core.model.policy.details.PolicyMitigationDetails;
import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.core.policy.enums.ThreatType;

import java.util.List;
import java.util.Map;

/**
 * A detected threat (signature): its id and type, the actions to take when it turns on and off,
 * and what the policy says about it (description, risk level, threat factors, groups, details).
 */
public class BasicThreatModel {

    private String threatId;
    private ThreatType threatType;
    private List<ThreatAction> threatOn;
    private List<ThreatAction> threatOff;
    private long timestamp;
    private boolean active = true;
    private boolean removed;
    private boolean approved;
    private String description;
    private boolean detectedOnServer;
    private Map<String, Map<String, String>> actionsParameters;
    private String riskLevel;
    private List<String> threatFactors;
    private Map<String, String> groups;
    private PolicyMitigationDetails details;

    public BasicThreatModel() {
    }

    public BasicThreatModel(String threatId, ThreatType threatType, List<ThreatAction> threatOn,
                            List<ThreatAction> threatOff, long timestamp, String description,
                            Map<String, Map<String, String>> actionsParameters) {
        this.threatId = threatId;
        this.threatType = threatType;
        this.threatOn = threatOn;
        this.threatOff = threatOff;
        this.timestamp = timestamp;
        this.description = description;
        this.actionsParameters = actionsParameters;
    }

    public String getThreatId() {
        return threatId;
    }

    public void setThreatId(String threatId) {
        this.threatId = threatId;
    }

    public ThreatType getThreatType() {
        return threatType;
    }

    public void setThreatType(ThreatType threatType) {
        this.threatType = threatType;
    }

    public List<ThreatAction> getThreatOn() {
        return threatOn;
    }

    public void setThreatOn(List<ThreatAction> threatOn) {
        this.threatOn = threatOn;
    }

    public List<ThreatAction> getThreatOff() {
        return threatOff;
    }

    public void setThreatOff(List<ThreatAction> threatOff) {
        this.threatOff = threatOff;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isApproved() {
        return approved;
    }

    /** A threat the user has not approved yet still asks for approval. */
    public boolean shouldApprove() {
        return !approved;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isDetectedOnServer() {
        return detectedOnServer;
    }

    public void setDetectedOnServer(boolean detectedOnServer) {
        this.detectedOnServer = detectedOnServer;
    }

    public Map<String, Map<String, String>> getActionsParameters() {
        return actionsParameters;
    }

    public void setActionsParameters(Map<String, Map<String, String>> actionsParameters) {
        this.actionsParameters = actionsParameters;
    }

    public String getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(String riskLevel) {
        this.riskLevel = riskLevel;
    }

    public List<String> getThreatFactors() {
        return threatFactors;
    }

    public void setThreatFactors(List<String> threatFactors) {
        this.threatFactors = threatFactors;
    }

    public Map<String, String> getGroups() {
        return groups;
    }

    public void setGroups(Map<String, String> groups) {
        this.groups = groups;
    }

    public PolicyMitigationDetails getDetails() {
        return details;
    }

    public void setDetails(PolicyMitigationDetails details) {
        this.details = details;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{threatId='" + threatId + "', threatType=" + threatType
                + ", active=" + active + ", removed=" + removed + ", riskLevel='" + riskLevel + "'}";
    }
}
