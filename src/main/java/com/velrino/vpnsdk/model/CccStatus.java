package com.velrino.vpnsdk.model;

/**
 * Realm status that the nemo VPN engine hands to AuthCallbacks.realms_changed_cb.
 */
public enum CccStatus {
}
