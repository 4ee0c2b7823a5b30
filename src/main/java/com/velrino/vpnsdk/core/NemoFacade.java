package com.velrino.vpnsdk.core;

import android.support.annotation.Keep;

import com.velrino.vpnsdk.interfaces.AuthCallbacks;
import com.velrino.vpnsdk.interfaces.SocketProtector;
import com.velrino.vpnsdk.model.CertificateResult;
import com.velrino.vpnsdk.model.LoginParameters;
import com.velrino.vpnsdk.model.TunnelConfiguration;
import com.velrino.vpnsdk.model.TunnelStatistics;
import com.velrino.vpnsdk.model.VerifyResult;
import com.velrino.vpnsdk.model.VpnConfiguration;

import java.net.InetAddress;

/**
 * Java face of the nemo VPN engine (native library "nemo", loaded by
 * TrafficInterceptorManager.loadNative). The engine calls back the AuthCallbacks and protects its
 * sockets through the SocketProtector; both are kept in fields for it.
 */
@Keep
public class NemoFacade {
    @Keep
    private final AuthCallbacks authCallbacks;
    @Keep
    private final SocketProtector socketProtector;

    public NemoFacade(AuthCallbacks authCallbacks, SocketProtector socketProtector) {
        this.authCallbacks = authCallbacks;
        this.socketProtector = socketProtector;
    }

    /**
     * Puts the read end of the engine's log stream (lines "V ...", "D ...", "E ...") in fds[0].
     */
    public static native void initLib(int[] fds);

    public static native void setLogLevel(int level);

    public static native String getNemoVersion();

    /**
     * Fetches the gateway's certificate: its CN, SHA fingerprint and CA chain (one per line).
     */
    public native VerifyResult verify(InetAddress gateway, int port);

    public boolean askForTrust(VerifyResult verifyResult) {
        return authCallbacks.askForTrust(verifyResult);
    }

    public native CertificateResult enroll(VpnConfiguration configuration, String certificateFile);

    public String newCertificate(CertificateResult certificateResult) {
        return authCallbacks.newCertificate(certificateResult);
    }

    /**
     * Signs in to the gateway; null when it can't be reached.
     */
    public native TunnelConfiguration connect(VpnConfiguration configuration, LoginParameters loginParameters, char[] secret);

    public native void disconnect();

    public native void signout();

    public native TunnelConfiguration reconnect();

    public native TunnelStatistics getStatus();

    /**
     * Runs the tunnel between the two descriptors; 0 when it started.
     */
    public native int tunnelStart(int vpnFd, int stackFd);
}
