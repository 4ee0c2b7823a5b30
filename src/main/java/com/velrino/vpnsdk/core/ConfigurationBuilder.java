/*
 * Collects gateway and login settings through chained setters, and build() turns them into a
 * VpnConfiguration only after the gateway has been checked. build() resolves the host, asks the
 * NemoFacade to verify the gateway, and compares the returned fingerprint and CN with the supplied
 * ones. For certificate-file login it builds a preliminary configuration, enrolls the file through
 * the facade, and uses the certificate id that comes back. Missing required settings throw before
 * any network work. Failed verification, trust or enrollment returns null instead.
 */
package com.velrino.vpnsdk.core;

import com.velrino.vpnsdk.model.CertificateResult;
import com.velrino.vpnsdk.model.TunnelType;
import com.velrino.vpnsdk.model.VerifyResult;
import com.velrino.vpnsdk.model.VpnConfiguration;
import com.velrino.vpnsdk.utils.SslUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Builder for VpnConfiguration objects; verifies the gateway before building.
 */
public class ConfigurationBuilder {
    private final NemoFacade nemoFacade;
    private String host;
    /**
     * Zero means no port was set, and build() uses 443 in that case.
     */
    private int port = 0;
    private String fingerprint;
    private String cn;
    private String user;
    private String certId;
    private boolean wifiOnly = false;
    private String certificateFile;
    private VpnConfiguration.LegacyAuthMethod legacyAuthMethod;
    private TunnelType tunnelType;
    /**
     * Minus one means no timeout was set; build() forwards only values above -1.
     */
    private int tcpTimeout = -1;

    public ConfigurationBuilder(NemoFacade nemoFacade) {
        this.nemoFacade = nemoFacade;
    }

    public ConfigurationBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public ConfigurationBuilder setPort(int port) {
        // The accepted range is 1 to 65535 inclusive, so 0 can never be set explicitly; 0 stays
        // reserved for "use 443".
        if (1 <= port && port <= 65535)
            this.port = port;
        else
            throw new IllegalArgumentException("port must be between 1 and 65535");
        return this;
    }

    public ConfigurationBuilder setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
        return this;
    }

    public ConfigurationBuilder setCn(String cn) {
        this.cn = cn;
        return this;
    }

    public ConfigurationBuilder setUser(String user) {
        this.user = user;
        return this;
    }

    public ConfigurationBuilder setCertId(String certId) {
        this.certId = certId;
        return this;
    }

    public ConfigurationBuilder setCertificateFile(String certificateFile) {
        this.certificateFile = certificateFile;
        return this;
    }

    public ConfigurationBuilder setLegacyAuthMethod(VpnConfiguration.LegacyAuthMethod legacyAuthMethod) {
        this.legacyAuthMethod = legacyAuthMethod;
        return this;
    }

    public ConfigurationBuilder setTunnelType(TunnelType tunnelType) {
        this.tunnelType = tunnelType;
        return this;
    }

    /**
     * Throws IllegalStateException for missing settings and UnknownHostException if resolution
     * fails. Returns null on any verification, trust or enrollment failure, so callers must check
     * for null.
     */
    public VpnConfiguration build() throws UnknownHostException {
        if (host == null)
            throw new IllegalStateException("must supply host");
        if (fingerprint == null)
            throw new IllegalStateException("must supply fingerprint");
        // Certificate login needs certId, unless a certificate file is enrolled below to supply it.
        if (((legacyAuthMethod == VpnConfiguration.LegacyAuthMethod.CertificateFile && certificateFile == null) || legacyAuthMethod == VpnConfiguration.LegacyAuthMethod.CertificateToken) && certId == null)
            throw new IllegalStateException("for certificate authentication must supply certificate id");

        // This may perform a DNS lookup, so build() must not run where blocking network calls are
        // forbidden.
        InetAddress hostname = InetAddress.getByName(host);

        // The same 0-to-443 substitution is applied again when the port is stored below, so the
        // verified port and the stored port always agree.
        VerifyResult verifyResult = nemoFacade.verify(hostname, port == 0 ? 443 : port);

        if (!verifyResult.isSucceess())
            return null;

        // The comparison ignores case, so a fingerprint of "AB:CD" matches "ab:cd"; any other
        // difference rejects the gateway without asking the user.
        if (!verifyResult.getFingerprint().equalsIgnoreCase(fingerprint))
            return null;
        // If no CN was set, equalsIgnoreCase(null) is false, so this branch always runs and the
        // chain check decides.
        if (!verifyResult.getCn().equalsIgnoreCase(cn)) {
            // CN mismatch: accept a trusted chain matching the host, otherwise ask for trust
            String[] certs_der = verifyResult.getCaCert().split("\n");
            // The first line of the CA text must parse as a trusted certificate, and the last line
            // must match the host name; with a single line, both checks use that same certificate.
            boolean chainMatchesHost;
            try {
                chainMatchesHost = SslUtils.isCertificateTrusted(SslUtils.parseCertificate(certs_der[0]))
                        && SslUtils.verifyHostname(host, SslUtils.parseCertificate(certs_der[certs_der.length - 1]));
            } catch (Exception e) {
                // Parse or check errors are treated as no match, so they fall through to
                // askForTrust rather than aborting build().
                chainMatchesHost = false;
            }
            // askForTrust is consulted only when the chain check fails, and a refusal discards the
            // configuration.
            if (!chainMatchesHost && !nemoFacade.askForTrust(verifyResult))
                return null;
        }

        VpnConfiguration.Builder builder = new VpnConfiguration.Builder();

        // The stored CN is the one the gateway reported, not the caller's cn. The tunnel type
        // defaults to IPSEC.
        builder.setHost(host)
                .setPort(port == 0 ? 443 : port)
                .setCN(verifyResult.getCn())
                .setFingerprint(fingerprint)
                .setCaCert(verifyResult.getCaCert())
                .setTunnelType(tunnelType == null ? TunnelType.IPSEC : tunnelType)
                .setUser(user)
                .setWifiOnly(wifiOnly);

        builder.setLegacyAuthMethod(legacyAuthMethod);
        if (legacyAuthMethod == VpnConfiguration.LegacyAuthMethod.CertificateFile && certificateFile != null) {
            // The intermediate configuration has no certificate id yet; it only gives enroll the
            // host, port and trust data.
            VpnConfiguration building = builder.build();

            CertificateResult certificateResult = nemoFacade.enroll(building, certificateFile);

            // The facade turns the enrollment result into the certificate id that the final
            // configuration uses.
            if (certificateResult.isSuccess())
                builder.setCertId(nemoFacade.newCertificate(certificateResult));
            else
                return null;
        } else
            builder.setCertId(certId);

        // A timeout is set only when one was supplied, so the VpnConfiguration default applies
        // otherwise.
        if (tcpTimeout > -1)
            builder.setTcpTimeout(tcpTimeout);


        return builder.build();
    }

}
