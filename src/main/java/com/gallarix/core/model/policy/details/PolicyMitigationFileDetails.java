package com.gallarix.core.model.policy.details;

import java.util.List;

/** The details of a scanned file: why it is a threat (if it is) and whether the cloud was asked. */
public class PolicyMitigationFileDetails extends PolicyMitigationDetails {
    private boolean cloudAccess;

    public PolicyMitigationFileDetails(PolicyMitigationDetails details, boolean cloudAccess) {
        this(details.getMetadata(), details.getFindings(), cloudAccess);
    }

    public PolicyMitigationFileDetails(PolicyDetailsMetadata metadata, List<PolicyDetailsFinding> findings,
                                       boolean cloudAccess) {
        super(metadata, findings);
        this.cloudAccess = cloudAccess;
    }
}
