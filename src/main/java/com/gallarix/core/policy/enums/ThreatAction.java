package com.gallarix.core.policy.enums;

/** What the SDK does when a threat turns on or off; the constant names are the wire form. */
public enum ThreatAction {
    NO_OP, SHOW_MALWARE_ALERT, REMOVE_MALWARE_ALERT
}
