package com.gallarix.core.shared.model;

/**
 * The threat factors the gateway (or the on-device analysis) gives for one app, by the app's hash.
 */
public class AppThreatFactorsDetails {

    private String hash;
    private String[] threatFactors;
    private String state;

    public AppThreatFactorsDetails() {
    }

    public AppThreatFactorsDetails(String hash) {
        this.hash = hash;
    }

    public String getHash() {
        return hash;
    }

    public String[] getThreatFactors() {
        return threatFactors;
    }

    public void setThreatFactors(String[] threatFactors) {
        this.threatFactors = threatFactors;
    }

    public String getState() {
        return state;
    }
}
