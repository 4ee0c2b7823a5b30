/*
 * Gives a minimal AuthCallbacks implementation that answers every native request with a fixed
 * value. Challenge, certificate and signing requests get empty arrays, realm changes get false,
 * policies are accepted, and no certificate id is produced. Only upgrade, disconnect and trust
 * requests reach the VpnStateListener. Upgrades are reported as disconnects, and trust requests
 * are reported as failures and refused.
 */
package com.velrino.vpnsdk.core;

import com.velrino.vpnsdk.interfaces.AuthCallbacks;
import com.velrino.vpnsdk.interfaces.VpnStateListener;
import com.velrino.vpnsdk.model.AuthRealm;
import com.velrino.vpnsdk.model.CccStatus;
import com.velrino.vpnsdk.model.CertificateResult;
import com.velrino.vpnsdk.model.VerifyResult;

import java.util.ArrayList;

/**
 * This class implements the {@link AuthCallbacks} interface and forwards
 * disconnects and trust failures to a {@link VpnStateListener}.
 */

public class EventWrapper implements AuthCallbacks {

    private final VpnStateListener listener;

    public EventWrapper(VpnStateListener listener) {

        this.listener = listener;
    }

    @Override
    public char[] challenge_response_cb(String challenge, int mode) {
        // An empty response is returned, so a challenge cannot be answered through this wrapper.
        return new char[0];
    }

    @Override
    public byte[] get_cert_cb() {
        return new byte[0];
    }

    @Override
    public byte[] sign_msg_cb(byte[] msg) {
        return new byte[0];
    }

    @Override
    public boolean realms_changed_cb(CccStatus status, String realm, ArrayList<AuthRealm> login_options_list) {
        return false;
    }

    @Override
    public void upgrade_cb(int reason, String url, String version) {
        // An upgrade notice is reported to the listener as a plain disconnect; the reason, URL and
        // version are dropped.
        listener.onDisconnected();
    }

    @Override
    public boolean policy_cb(boolean support_ipv6, boolean require_ccc, int clientless, int reconnect) {
        // Every policy is accepted, whatever the IPv6, CCC, clientless or reconnect values.
        return true;
    }

    @Override
    public void disconnected_cb() {
        listener.onDisconnected();
    }

    @Override
    public boolean askForTrust(VerifyResult verifyResult) {
        // The listener hears about the trust failure before the refusal is returned, so it is
        // notified even though the request is declined.
        listener.onTrustFailed();
        return false;
    }

    @Override
    public String newCertificate(CertificateResult certificate) {
        // Null means no certificate id is available for an enrolled certificate.
        return null;
    }
}
