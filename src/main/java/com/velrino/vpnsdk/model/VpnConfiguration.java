package com.velrino.vpnsdk.model;

import android.util.Patterns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * A VPN configuration
 *
 * Build the object using {@link VpnConfiguration.Builder}
 */
public class VpnConfiguration {
    /**
     * Authentication methods for legacy (non-Mobile Access) gateways. build() never checks that
     * one is set, so the getter may return null.
     */
    public enum LegacyAuthMethod {
        UserPassword,
        CertificateFile,
        CertificateToken,
        SecurID,
        SecurIdPinpad,
        SecurIdKeyfob,
        Challenge
    }

    // common params
    private final String host;
    /**
     * Resolved address of host, set by Builder.setHost or copied by the Builder copy constructor.
     * It is not part of equals or hashCode.
     */
    private final String ip;
    private final int port;
    private final String CN;
    private final String fingerprint;
    private final String CaCert;
    private final TunnelType tunnelType;
    private final String user;
    private final int tcpTimeout;
    private final boolean wifiOnly;

    // legacy
    private final LegacyAuthMethod legacyAuthMethod;

    // mobile access
    private final Map<String, AuthRealm> authRealms;
    private final String selectedRealm;
    private final String realmsHash;
    private final String certId;

    /**
     * Only Builder calls this. build() has already rejected a null host, CN, fingerprint, CaCert,
     * tunnelType or user and an unset port.
     */
    private VpnConfiguration(String host, String ip, int port, String CN, String fingerprint, String CaCert, TunnelType tunnelType,
                             String user, LegacyAuthMethod legacyAuthMethod, Map<String, AuthRealm> authRealms, String selectedRealm,
                             String realmsHash, String certId, int tcpTimeout, boolean wifiOnly) {
        this.host = host;
        this.ip = ip;
        this.port = port;
        this.CN = CN;
        this.fingerprint = fingerprint;
        this.CaCert = CaCert;
        this.tunnelType = tunnelType;
        this.user = user;
        this.legacyAuthMethod = legacyAuthMethod;
        this.authRealms = authRealms;
        this.selectedRealm = selectedRealm;
        this.realmsHash = realmsHash;
        this.certId = certId;
        this.tcpTimeout = tcpTimeout;
        this.wifiOnly = wifiOnly;
    }

    /**
     * Get the gateway IP address or host name.
     *
     * See {@link Builder#setHost(String)}.
     */
    public String getHost() {
        return host;
    }

    /**
     * Get the gateway port.
     *
     * See {@link Builder#setPort(int)}.
     */
    public int getPort() {
        return port;
    }

    /**
     * Get the gateway CN.
     *
     * See {@link Builder#setCN(String)}.
     */
    public String getCN() {
        return CN;
    }

    /**
     * Get the gateway fingerprint.
     *
     * See {@link Builder#setFingerprint(String)}
     */
    public String getFingerprint() {
        return fingerprint;
    }

    /**
     * Get the certificate authority.
     *
     * See {@link Builder#setCaCert(String)}
     */
    public String getCaCert() {
        return CaCert;
    }

    /**
     * Get this configuration's tunnel type, {@link TunnelType}
     */
    public TunnelType getTunnelType() {
        return tunnelType;
    }

    /**
     * Get the user name.
     *
     * See {@link Builder#setUser(String)}.
     */
    public String getUser() {
        return user;
    }

    /**
     * Get the legacy authentication method.
     *
     * See {@link Builder#setLegacyAuthMethod(LegacyAuthMethod)}.
     */
    public LegacyAuthMethod getLegacyAuthMethod() {
        return legacyAuthMethod;
    }

    /**
     * Get the realms map.
     *
     * See {@link Builder#setAuthRealms(Map, String, String)}
     */
    public Map<String, AuthRealm> getAuthRealms() {
        return authRealms;
    }

    /**
     * Get the selected realm name.
     *
     * See {@link Builder#setAuthRealms(Map, String, String)}
     */
    public String getSelectedRealm() {
        return selectedRealm;
    }

    /**
     * Get the realms hash.
     *
     * See {@link Builder#setAuthRealms(Map, String, String)}
     */
    public String getRealmsHash() {
        return realmsHash;
    }

    /**
     * Get the certificate identifier.
     *
     * See {@link Builder#setCertId(String)}
     */
    public String getCertId() {
        return certId;
    }

    /**
     * Get the TCP timeout.
     *
     * See {@link Builder#setTcpTimeout(int)}
     */
    public int getTcpTimeout() {
        return tcpTimeout;
    }

    /**
     * @return whether the VPN is allowed to be on on wifi only.
     *
     * See {@link Builder#setWifiOnly(boolean)}
     */
    public boolean isWifiOnly() {
        return wifiOnly;
    }

    /**
     * The IP address of the gateway to connect.
     */
    public String getAddress() {
        return ip;
    }

    @Override
    public boolean equals(Object o) {
        // The required fields cannot be null after build(), so they are compared with equals
        // directly. The optional fields need null checks. ip and legacyAuthMethod are not
        // compared.
        if (o instanceof VpnConfiguration) {
            VpnConfiguration vpnConfiguration = (VpnConfiguration)o;
            return this.host.equals(vpnConfiguration.host) &&
                    this.port == vpnConfiguration.port &&
                    this.CN.equals(vpnConfiguration.CN) &&
                    this.fingerprint.equals(vpnConfiguration.fingerprint) &&
                    this.CaCert.equals(vpnConfiguration.CaCert) &&
                    this.tunnelType == vpnConfiguration.tunnelType &&
                    this.user.equals(vpnConfiguration.user) &&
                    this.tcpTimeout == vpnConfiguration.tcpTimeout &&
                    this.wifiOnly == vpnConfiguration.wifiOnly &&
                    (authRealms != null ? authRealms.equals(vpnConfiguration.authRealms) : vpnConfiguration.authRealms == null) &&
                    (selectedRealm != null ? selectedRealm.equals(vpnConfiguration.selectedRealm) : vpnConfiguration.selectedRealm == null) &&
                    (realmsHash != null ? realmsHash.equals(vpnConfiguration.realmsHash) : vpnConfiguration.realmsHash == null) &&
                    (certId != null ? certId.equals(vpnConfiguration.certId) : vpnConfiguration.certId == null);
        } else {
            // o is not a VpnConfiguration here, so this identity check always returns false,
            // including for null.
            return super.equals(o);
        }
    }

    /**
     * Overriding hashCode to satisfy rules about overriding equals.
     */
    @Override
    public int hashCode() {
        // Adds 11 times the hash of each field that equals compares, and 0 for null optional
        // fields. The int sum may overflow and wrap, which is harmless. Example: port 443 and
        // tcpTimeout -1 contribute 4873 and -11.
        return
                23 + 11 * this.host.hashCode() + 11 * this.port + 11 * this.CN.hashCode() +
                        11 * this.fingerprint.hashCode() + 11 * this.CaCert.hashCode() + 11 * this.tunnelType.hashCode() +
                        11 * this.user.hashCode() + 11 * this.tcpTimeout +
                        11* (wifiOnly ? 1 : 0) + ((authRealms != null) ? 11 * authRealms.hashCode() : 0) +
                        ((selectedRealm != null) ? 11 * selectedRealm.hashCode() : 0) + ((realmsHash != null) ? 11 * realmsHash.hashCode() : 0) +
                        ((certId != null) ? 11 * certId.hashCode() : 0);
    }

    /**
     * Builder for VpnConfiguration
     *
     * Build a VpnConfiguration by first setting all required fields then calling {@link #build()}.
     */
    public static class Builder {
        private String host;
        private String ip;
        /**
         * 0 means the port was never set. setPort rejects 0 and build() rejects it too.
         */
        private int port = 0;
        private String CN;
        private String fingerprint;
        private String CaCert;
        private TunnelType tunnelType;
        private String user;

        // legacy
        private LegacyAuthMethod legacyAuthMethod;

        // mobile access
        private Map<String, AuthRealm> authRealms;
        private String selectedRealm;
        private String realmsHash;
        private String certId;
        /**
         * Stays -1 unless setTcpTimeout is called. build() does not check it.
         */
        private int tcpTimeout = -1;
        private boolean wifiOnly;

        /**
         * Default constructor.
         */
        public Builder() {

        }

        /**
         * Copy constructor.
         */
        public Builder(VpnConfiguration config) {
            // Copies field by field. authRealms is the same Map instance, not a copy, so changes
            // made through either one are visible in both.
            this.host = config.getHost();
            this.ip = config.getAddress();
            this.port = config.getPort();
            this.CN = config.getCN();
            this.fingerprint = config.getFingerprint();
            this.CaCert = config.getCaCert();
            this.tunnelType = config.getTunnelType();
            this.user = config.getUser();
            this.legacyAuthMethod = config.getLegacyAuthMethod();
            this.authRealms = config.getAuthRealms();
            this.selectedRealm = config.getSelectedRealm();
            this.realmsHash = config.getRealmsHash();
            this.certId = config.getCertId();
            this.tcpTimeout = config.getTcpTimeout();
            this.wifiOnly = config.isWifiOnly();
        }

        /**
         * Set the host. This can either be an IP or host name.
         * @throws UnknownHostException if host name can't be resolved.
         */
        public Builder setHost(String host) throws UnknownHostException {
            // host is stored before resolving. If getByName throws, the builder keeps the new host
            // with the previous ip.
            this.host = host;

            // if passed IP skip the resolving process
            if (!Patterns.IP_ADDRESS.matcher(host).matches()) {
                this.ip = InetAddress.getByName(host).getHostAddress();
            } else {
                this.ip = host;
            }

            return this;
        }

        /**
         * Set the gateway port.
         */
        public Builder setPort(int port) {
            // 0, negative values and anything above 65535 are rejected, so the sentinel 0 can
            // never be stored.
            if (1 > port || port > 65535) {
                throw new IllegalArgumentException("port must be between 1 and 65535");
            }

            this.port = port;

            return this;
        }

        /**
         * Set the CN of the gateway.
         */
        public Builder setCN(String CN) {
            this.CN = CN;

            return this;
        }

        /**
         * Set the gateway fingerprint.
         */
        public Builder setFingerprint(String fingerprint) {
            this.fingerprint = fingerprint;
            return this;
        }

        /**
         * Set the certificate authority.
         */
        public Builder setCaCert(String caCert) {
            CaCert = caCert;
            return this;
        }

        /**
         * Set the tunnel type, {@link TunnelType}
         */
        public Builder setTunnelType(TunnelType tunnelType) {
            this.tunnelType = tunnelType;
            return this;
        }

        /**
         * Set the user name.
         */
        public Builder setUser(String user) {
            this.user = user;
            return this;
        }

        /**
         * Set the legacy authentication method.
         */
        public Builder setLegacyAuthMethod(LegacyAuthMethod legacyAuthMethod) {
            this.legacyAuthMethod = legacyAuthMethod;
            return this;
        }

        /**
         * Set the Mobile Access realms.
         *
         * @param realmsHash {@link #getRealmsHash()}
         * @param selectedRealm {@link #getSelectedRealm()}, must be a key of authRealms
         */
        public Builder setAuthRealms(Map<String, AuthRealm> authRealms, String realmsHash, String selectedRealm) {

            // A null authRealms throws NullPointerException. If the key is missing, none of the
            // three fields change.
            if (authRealms.containsKey(selectedRealm)) {
                this.authRealms = authRealms;
                this.selectedRealm = selectedRealm;
                this.realmsHash = realmsHash;
            } else {
                throw new IllegalArgumentException("selected realm must be in the map");
            }
            return this;
        }

        /**
         * Set the certificate identifier.
         */
        public Builder setCertId(String certId) {
            this.certId = certId;

            return this;
        }

        /**
         * Set the TCP timeout.
         */
        public Builder setTcpTimeout(int tcpTimeout) {
            this.tcpTimeout = tcpTimeout;

            return this;
        }

        /**
         * @param wifiOnly Whether the VPN is allowed to be on on wifi only.
         */
        public void setWifiOnly(boolean wifiOnly) {
            this.wifiOnly = wifiOnly;
        }

        /**
         * Build the VpnConfiguration.
         * @throws IllegalArgumentException if not all required configuration parameters set.
         */
        public VpnConfiguration build() throws IllegalArgumentException {
            // check required parameters
            if (host == null) {
                throw new IllegalArgumentException("host cannot be null");
            }

            // Catches a builder whose setPort was never called.
            if (port == 0) {
                throw new IllegalArgumentException("port must be between 1 and 65535");
            }

            if (CN == null) {
                throw new IllegalArgumentException("CN cannot be null");
            }

            if (fingerprint == null) {
                throw new IllegalArgumentException("fingerprint cannot be null");
            }

            if (CaCert == null) {
                throw new IllegalArgumentException("CA certificate cannot be null");
            }

            if (tunnelType == null) {
                throw new IllegalArgumentException("tunnel type cannot be null");
            }

            if (user == null) {
                throw new IllegalArgumentException("user name cannot be null");
            }

            // ip is passed through as it is. It is non-null whenever host came from setHost or
            // from the copy constructor.
            return new VpnConfiguration(host, ip, port, CN, fingerprint, CaCert, tunnelType, user,
                    legacyAuthMethod, authRealms, selectedRealm, realmsHash, certId, tcpTimeout, wifiOnly);
        }
    }
}
