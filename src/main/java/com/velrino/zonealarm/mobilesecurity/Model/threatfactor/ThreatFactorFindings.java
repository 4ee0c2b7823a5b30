/*
 * Gson-mapped record of one finding, holding a group name read from the JSON key "group" and the
 * threat-factor strings read from "threatFactors". The constants are the exact strings that
 * ThreatFactorUtils compares against these two fields, so any change to a constant must still
 * match the strings in the incoming data.
 */
package com.velrino.zonealarm.mobilesecurity.Model.threatfactor;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThreatFactorFindings {
    /**
     * Group constants are compared with getGroup(), while the factor constants below are compared
     * with entries of getThreatFactors().
     */
    public static final String APPLICATION_MALWARE_GROUP = "MALWARE";
    public static final String ROOT_GROUP = "JAILBROKEN_ROOTED";
    public static final String MITM_GROUP = "MITM";
    public static final String DEVICE_SETTINGS_GROUP = "OS_INTEGRITY_COMPROMISED";

    public static final String USB_DEBUGGING_ENABLED = "ADB_ENABLED";
    public static final String UNKNOWN_SOURCES_ENABLED = "UNKNOWN_SOURCES";
    public static final String ARP_POISONING = "MITM_ARP_POISONING";
    public static final String STRIPPING = "MITM_SSL_STRIPING";
    public static final String INVALID_CERT = "MITM_INVALID_CERT";
    public static final String PINNING = "MITM_CERT_PINNING_FAIL";
    public static final String RANSOMWARE = "RANSOMWARE";
    @SerializedName("group")
    String mGroup;
    @SerializedName("threatFactors")
    List<String> mThreatFactors;

    public ThreatFactorFindings(String group, List<String> threatFactors) {
        mGroup = group;
        mThreatFactors = threatFactors;
    }

    public String getGroup() {
        return mGroup;
    }

    public void setGroup(String group) {
        this.mGroup = group;
    }

    public List<String> getThreatFactors() {
        return mThreatFactors;
    }

    public void setThreatFactors(List<String> threatFactors) {
        this.mThreatFactors = threatFactors;
    }

}
