package com.gallarix.core.policy.enums;

/** Kind of a threat record; the constant names are stored in threat_type. */
public enum ThreatType {
    APPLICATION, PROPERTY, DEVICE_DETECTED_ATTRIBUTE, NETWORK_CERTIFICATE
}
