package com.gallarix.core.policy.enums;

/** Type of an entry of a policy list, by its JSON "type" name. */
public enum PolicyItemType {
    APPLICATION("application"), BINARY("binary"), NETWORK_CERTIFICATE("network_certificate"),
    PROFILE("profile"), UNKNOWN("unknown");

    private final String jsonName;

    PolicyItemType(String jsonName) {
        this.jsonName = jsonName;
    }

    public String getJsonName() {
        return jsonName;
    }

    /** Throws IllegalArgumentException for a name that no type has. */
    public static PolicyItemType fromJsonName(String jsonName) {
        for (PolicyItemType type : values()) {
            if (type.jsonName.equals(jsonName)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown policy item type: " + jsonName);
    }
}
