package com.gallarix.core.model.urlf;

import com.google.gson.annotations.SerializedName;

/**
 * DTO class for VPN mitigation item
 * a mitigation item is parsed from a json string
 * {
 * "id": 0,
 * "ip": "string",
 * "mask": 0
 * }
 * <p>
 * Example: 10.0.0.1/24
 * <p>
 * Explanation:
 * - id: record id
 * - ip: the mitigation ip eg; 10.0.0.1
 * - mask: the length of the mask eg; 24
 */
public class UrlfVpnMitigationItem {
    @SerializedName("id")
    private int mId;
    @SerializedName("ip")
    private String mIp;
    @SerializedName("mask")
    private int mMaskLength;

    /**
     * Empty Constructor
     */
    public UrlfVpnMitigationItem() {
    }

    /**
     * Constructor
     *
     * @param id         - An id associated to this item.
     * @param ip         - An ip or domain.
     * @param maskLength - the length of the mask e.g 24, 0 for a domain
     */
    public UrlfVpnMitigationItem(int id, String ip, int maskLength) {
        mId = id;
        mIp = ip;
        mMaskLength = maskLength;
    }

    /**
     * Getter
     *
     * @return id associated with this item
     */
    public int getId() {
        return mId;
    }

    /**
     * Setter
     *
     * @param id - An id associated with this item.
     */
    public void setId(int id) {
        mId = id;
    }

    /**
     * Getter
     *
     * @return ip associated with this item
     */
    public String getIp() {
        return mIp;
    }

    /**
     * Setter
     *
     * @param ip - An ip associated with this item.
     */
    public void setIp(String ip) {
        mIp = ip;
    }

    /**
     * Getter
     *
     * @return mask length associated with this item
     */
    public int getMaskLength() {
        return mMaskLength;
    }

    /**
     * Setter
     *
     * @param maskLength - the length of the mask associated with this item
     *                   e.g 24
     */
    public void setMaskLength(int maskLength) {
        mMaskLength = maskLength;
    }

    // a mask length of 0 means the ip field holds a domain
    public boolean hasDomain() {
        return mMaskLength == 0;
    }

    /**
     * Any nonzero mask counts as CIDR, negative values included.
     */
    public boolean hasCIDR() {
        return !hasDomain();
    }

    /**
     * Creates a string representing the mitigation item in CIDR notation
     *
     * @return the classless inter domain routing string representation, or null for a domain
     */
    public String toCIDR() {
        if (hasDomain()) {
            return null;
        }
        return mIp + "/" + mMaskLength;
    }

    /**
     * Two items are equal only when id, mask and ip all match; a null ip equals only another null
     * ip.
     */
    @Override public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UrlfVpnMitigationItem)) {
            return false;
        }
        UrlfVpnMitigationItem item = (UrlfVpnMitigationItem) other;
        if (mId != item.mId) {
            return false;
        }
        if (mMaskLength != item.mMaskLength) {
            return false;
        }
        return (mIp != null) ? mIp.equals(item.mIp) : item.mIp == null;
    }

    /**
     * Uses the same three fields as equals, so equal items always hash alike.
     */
    @Override public int hashCode() {
        int result = mId;
        result = 31 * result + (mIp != null ? mIp.hashCode() : 0);
        result = 31 * result + mMaskLength;
        return result;
    }

    @Override public String toString() {
        return "UrlfVpnMitigationItem{" +
                "mId=" + mId +
                ", mIp='" + mIp + '\'' +
                ", mMaskLength=" + mMaskLength +
                '}';
    }
}
