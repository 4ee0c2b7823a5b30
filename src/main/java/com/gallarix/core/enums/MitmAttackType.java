package com.gallarix.core.enums;

/**
 * What a MiTM probe found: SSL stripping, a captive portal, a certificate that breaks pinning, an
 * invalid certificate, or a downgraded TLS protocol.
 */
public enum MitmAttackType {
    STRIPPING,
    CAPTIVE,
    PINNING,
    INVALID_CERT,
    PROTOCOL_DOWNGRADE
}
