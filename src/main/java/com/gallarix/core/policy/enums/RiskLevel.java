package com.gallarix.core.policy.enums;

/** Risk of a policy mitigation; the constant names are the wire form (risk_level). */
public enum RiskLevel {
    UN, LO, MD, HI;

    /** Throws IllegalArgumentException for a name that is no constant. */
    public static RiskLevel fromName(String name) {
        for (RiskLevel level : values()) {
            if (level.name().equals(name)) {
                return level;
            }
        }
        throw new IllegalArgumentException("Unknown risk level: " + name);
    }
}
