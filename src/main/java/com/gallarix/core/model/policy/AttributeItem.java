package com.gallarix.core.model.policy;

/** A device attribute with the threat factor that names its mitigation. */
public class AttributeItem {
    public String name;
    public String threatFactor;
    public String sha;
}
