package com.gallarix.core.model.policy;

/** Policy entry for a whitelisted network certificate. */
public class PolicyNetworkCertificateItem extends PolicyItem {
    private String id;

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "PolicyNetworkCertificateItem{id=" + id + ", policy=" + getPolicy() + "}";
    }
}
