package com.gallarix.core.model;

/** Row of table basic_threats. */
public class BasicThreat {
    public Long id;
    public String threatId;
    public String threatType;
    public String threatOn;
    public String threatOff;
    private Long timestamp;
    private Boolean active;
    private Boolean removed;
    public String description;
    private Boolean detectedOnServer;
    public String actionsParameters;
    public String packageName;
    public String appName;
    public String key;
    public String value;
    public String title;
    private Boolean detectedByFastAnalysis;

    public BasicThreat() {
    }

    /** Copies every field but the id from other. */
    public void clone(BasicThreat other) {
        threatId = other.threatId;
        threatType = other.threatType;
        threatOn = other.threatOn;
        threatOff = other.threatOff;
        timestamp = other.timestamp;
        active = other.active;
        removed = other.removed;
        description = other.description;
        detectedOnServer = other.detectedOnServer;
        actionsParameters = other.actionsParameters;
        packageName = other.packageName;
        appName = other.appName;
        key = other.key;
        value = other.value;
        title = other.title;
        detectedByFastAnalysis = other.detectedByFastAnalysis;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getRemoved() {
        return removed;
    }

    public void setRemoved(Boolean removed) {
        this.removed = removed;
    }

    public Boolean getDetectedOnServer() {
        return detectedOnServer;
    }

    public void setDetectedOnServer(Boolean detectedOnServer) {
        this.detectedOnServer = detectedOnServer;
    }

    public Boolean getDetectedByFastAnalysis() {
        return detectedByFastAnalysis;
    }

    public void setDetectedByFastAnalysis(Boolean detectedByFastAnalysis) {
        this.detectedByFastAnalysis = detectedByFastAnalysis;
    }

    public boolean isActive() {
        return Boolean.TRUE.equals(active);
    }

    public boolean isRemoved() {
        return Boolean.TRUE.equals(removed);
    }

    public boolean isDetectedOnServer() {
        return Boolean.TRUE.equals(detectedOnServer);
    }
}
