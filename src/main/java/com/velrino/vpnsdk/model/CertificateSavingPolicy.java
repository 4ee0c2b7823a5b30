package com.velrino.vpnsdk.model;

/**
 * How the client certificate of a tunnel may be kept, as the nemo VPN engine reports it in a
 * TunnelConfiguration.
 */
public enum CertificateSavingPolicy {
}
