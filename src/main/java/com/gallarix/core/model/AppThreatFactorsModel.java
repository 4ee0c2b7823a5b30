package com.gallarix.core.model;

import java.util.List;

/** Row of table app_threat_factors: the threat factors of one app, valid until validUntil. */
public class AppThreatFactorsModel {
    public Long id;
    public String appId;
    public String packageName;
    public List<String> threatFactors;
    private Long lastUpdate;
    private Long validUntil;
    public String state;

    public AppThreatFactorsModel() {
    }

    public AppThreatFactorsModel(String appId, String packageName, List<String> threatFactors, long lastUpdate,
                                 long ttl, String state) {
        this.appId = appId;
        this.packageName = packageName;
        this.threatFactors = threatFactors;
        this.lastUpdate = lastUpdate;
        this.validUntil = lastUpdate + ttl;
        this.state = state;
    }

    /** Copies every field but the id from other. */
    public void clone(AppThreatFactorsModel other) {
        appId = other.appId;
        packageName = other.packageName;
        threatFactors = other.threatFactors;
        lastUpdate = other.lastUpdate;
        validUntil = other.validUntil;
        state = other.state;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Long getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Long validUntil) {
        this.validUntil = validUntil;
    }

    @Override
    public String toString() {
        return "AppThreatFactorsModel{appId=" + appId + ", packageName=" + packageName + ", threatFactors="
                + threatFactors + ", lastUpdate=" + lastUpdate + ", validUntil=" + validUntil + ", state=" + state + "}";
    }
}
