package com.velrino.vpnsdk.model;

/**
 * Outcome of VpnSdkManager.setupMitmMitigation. It travels as its name in a broadcast extra and is
 * read back with valueOf.
 */
public enum SetupResult {
    SUCCESS,
    INTERNAL_ERROR,
    CONFIGURATION_FAILED,
    SAVE_CONF_FAILED,
    NEGOTIATION_FAILED
}
