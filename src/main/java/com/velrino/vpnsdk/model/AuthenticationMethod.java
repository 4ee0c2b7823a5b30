package com.velrino.vpnsdk.model;

/**
 * Authentication factor of a Mobile Access realm (AuthSchemeInfo), as the nemo VPN engine reports
 * it.
 */
public enum AuthenticationMethod {
}
