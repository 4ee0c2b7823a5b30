package com.gallarix.core.model;

import com.gallarix.core.model.policy.PolicyApplicationItem;
import com.gallarix.core.model.policy.PolicyBinaryItem;

import java.util.List;

/** Row of table application_policy: an app named by a policy list (policy = the list's name). */
public class PolicyApplicationModel {
    public Long id;
    public String policy;
    public String packageName;
    public List<String> certificates;
    public String sha;

    public PolicyApplicationModel() {
    }

    public PolicyApplicationModel(PolicyApplicationItem item) {
        policy = item.getPolicy();
        packageName = item.getPackageName();
        certificates = item.getCertificates();
    }

    public PolicyApplicationModel(PolicyBinaryItem item) {
        policy = item.getPolicy();
        sha = item.getSha();
    }

    /** Copies every field but the id from other. */
    public void clone(PolicyApplicationModel other) {
        policy = other.policy;
        packageName = other.packageName;
        certificates = other.certificates;
        sha = other.sha;
    }
}
