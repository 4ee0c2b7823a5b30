package com.gallarix.core.model.policy;

/** Policy entry for an app binary by its hash. */
public class PolicyBinaryItem extends PolicyItem {
    private String sha;

    public String getSha() {
        return sha;
    }
}
