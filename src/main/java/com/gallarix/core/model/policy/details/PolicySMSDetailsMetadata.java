package com.gallarix.core.model.policy.details;

/** Metadata of a finding about an SMS. */
public class PolicySMSDetailsMetadata extends PolicyDetailsMetadata {
    private String attributeId;
    private String msgThreadId;

    public PolicySMSDetailsMetadata(String attributeId, String msgThreadId) {
        super(SMS);
        this.attributeId = attributeId;
        this.msgThreadId = msgThreadId;
    }
}
