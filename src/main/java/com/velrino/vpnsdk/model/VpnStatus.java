package com.velrino.vpnsdk.model;

/**
 * VPN status and tunnel statistics.
 */
public class VpnStatus {
    /**
     * The possible statuses of the VPN
     */
    public enum Status {
        /**
         * The SDK has not been initialized.
         */
        NOT_INITIALIZED,
        /**
         * The SDK has not been configured.
         */
        NOT_CONFIGURED,
        /**
         * The VPN is disconnected.
         */
        DISCONNECTED,
        /**
         * The VPN is connected.
         */
        CONNECTED,
        /**
         * The VPN is reconnecting.
         */
        RECONNECTING
    }
    /**
     * The status may be any Status value. tunnelStatistics is stored exactly as given, which may
     * be null.
     */
    private final Status status;
    private final TunnelStatistics tunnelStatistics;

    /**
     * Plain value holder with no validation. Callers decide what statistics to pass for each
     * status.
     */
    public VpnStatus(Status status, TunnelStatistics tunnelStatistics) {
        this.status = status;
        this.tunnelStatistics = tunnelStatistics;
    }

    /**
     * Get the tunnel statistics.
     */
    public TunnelStatistics getTunnelStatistics() {
        return tunnelStatistics;
    }

    /**
     * The status of the VPN SDK.
     *
     * @return {@link Status}
     */
    public Status getStatus() {
        return status;
    }
}
