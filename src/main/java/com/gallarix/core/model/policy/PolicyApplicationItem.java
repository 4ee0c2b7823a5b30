package com.gallarix.core.model.policy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Policy entry for an app by package name and signing certificates. */
public class PolicyApplicationItem extends PolicyItem {
    @SerializedName("package_name")
    private String packageName;
    private List<String> certificates;

    public String getPackageName() {
        return packageName;
    }

    public List<String> getCertificates() {
        return certificates;
    }
}
