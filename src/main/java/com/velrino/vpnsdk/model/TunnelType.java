/*
 * Tunnel protocol choices; TunnelConfiguration's failure constructor reports IPSEC.
 */
package com.velrino.vpnsdk.model;

public enum TunnelType {
    IPSEC, SSL
}
