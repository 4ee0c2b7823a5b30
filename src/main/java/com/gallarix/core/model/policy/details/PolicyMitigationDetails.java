package com.gallarix.core.model.policy.details;

import java.util.List;

/** Why a threat was raised: its metadata and the findings per policy group. */
public class PolicyMitigationDetails {
    private PolicyDetailsMetadata metadata;
    private List<PolicyDetailsFinding> findings;

    public PolicyMitigationDetails(PolicyDetailsMetadata metadata, List<PolicyDetailsFinding> findings) {
        this.metadata = metadata;
        this.findings = findings;
    }

    public PolicyDetailsMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(PolicyDetailsMetadata metadata) {
        this.metadata = metadata;
    }

    public List<PolicyDetailsFinding> getFindings() {
        return findings;
    }
}
