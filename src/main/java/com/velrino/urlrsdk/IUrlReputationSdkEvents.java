/*
 * Callbacks for inspection state, enterprise VPN changes, native load failure, init completion,
 * loopback detection and per-host security events.
 */
package com.velrino.urlrsdk;

import android.support.annotation.Keep;

@Keep
public interface IUrlReputationSdkEvents {
    void inspectionStopped();
    void inspectionStoppedByEnterpriseVPN();
    void enterpriseVPNDisconnected();
    void onpStarted(boolean started);
    void nativeLoadFailed();
    void initFinished(boolean status);
    void loopbackDetected();
    void securityEvent(String host, long type);
}
