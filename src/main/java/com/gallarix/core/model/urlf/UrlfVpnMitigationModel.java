/*
 * Holds one VPN mitigation row for the table named by TABLE_NAME, where mDomain stores either a
 * domain or a CIDR string and mHasDomain tells which. Rows are built directly or from a parsed
 * UrlfVpnMitigationItem plus a risk level. Equality and hashing use the four m-prefixed fields and
 * leave out id, so two rows that differ only in id compare equal and hash alike.
 */
package com.gallarix.core.model.urlf;

public class UrlfVpnMitigationModel {

    public static final String TABLE_NAME = "urlf_vpn_mitigation";

    /**
     * Row id; no constructor sets it, and it is shown only by toString.
     */
    public Long id;

    /**
     * Mitigation id
     */
    public Integer mVpnMitigationId;

    /**
     * The value of the mitigation in a string format
     * the possible values are:
     * 1. domain: eg reddit.com
     * 2. classless inter domain routing: eg 192.168.1.0/24
     */
    public String mDomain;

    /**
     * Risk level
     */
    public String mRiskLevel;

    /**
     * is true if the mDomain value is a domain
     * false if the mDomain value is a cidr
     */
    public Boolean mHasDomain;

    public UrlfVpnMitigationModel() {
    }

    public UrlfVpnMitigationModel(int vpnMitigationId, String domain, String riskLevel, boolean hasDomain) {
        mVpnMitigationId = vpnMitigationId;
        mDomain = domain;
        mRiskLevel = riskLevel;
        mHasDomain = hasDomain;
    }

    public UrlfVpnMitigationModel(UrlfVpnMitigationItem item, String riskLevel) {
        mVpnMitigationId = item.getId();
        mDomain = item.hasDomain() ? item.getIp() : item.toCIDR();
        mHasDomain = item.hasDomain();
        mRiskLevel = riskLevel;
    }

    @Override public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UrlfVpnMitigationModel)) {
            return false;
        }
        UrlfVpnMitigationModel vpnMitigation = (UrlfVpnMitigationModel) other;
        if (mVpnMitigationId != null ? !mVpnMitigationId.equals(vpnMitigation.mVpnMitigationId) : vpnMitigation.mVpnMitigationId != null) {
            return false;
        }
        if (mHasDomain != null ? !mHasDomain.equals(vpnMitigation.mHasDomain) : vpnMitigation.mHasDomain != null) {
            return false;
        }
        if (mDomain != null ? !mDomain.equals(vpnMitigation.mDomain) : vpnMitigation.mDomain != null) {
            return false;
        }
        return mRiskLevel != null ? mRiskLevel.equals(vpnMitigation.mRiskLevel) : vpnMitigation.mRiskLevel == null;
    }

    @Override public int hashCode() {
        int result = 0;
        result = 31 * result + (mVpnMitigationId != null ? mVpnMitigationId.hashCode() : 0);
        result = 31 * result + (mDomain != null ? mDomain.hashCode() : 0);
        result = 31 * result + (mRiskLevel != null ? mRiskLevel.hashCode() : 0);
        // The Boolean adds 1 for true, 2 for false and 0 for null, so the three states hash apart,
        // matching equals, which treats null as its own value.
        result = 31 * result + (mHasDomain != null ? (mHasDomain ? 1 : 2) : 0);
        return result;
    }

    @Override public String toString() {
        return "UrlfVpnMitigationModel{" +
                "id=" + id +
                ", mVpnMitigationId=" + mVpnMitigationId +
                ", mDomain='" + mDomain + '\'' +
                ", mRiskLevel='" + mRiskLevel + '\'' +
                ", mHasDomain=" + mHasDomain +
                '}';
    }
}
