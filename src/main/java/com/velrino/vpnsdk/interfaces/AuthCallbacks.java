/*
 * Defines the callbacks an authentication flow uses to get input from the host app and to report
 * events to it. The host supplies certificate bytes and signed bytes, decides on trust for a
 * VerifyResult, answers policy flags and challenges, and accepts a new certificate or realm list.
 * It also hears about disconnects and upgrade notices.
 */
package com.velrino.vpnsdk.interfaces;

import com.velrino.vpnsdk.model.AuthRealm;
import com.velrino.vpnsdk.model.CccStatus;
import com.velrino.vpnsdk.model.CertificateResult;
import com.velrino.vpnsdk.model.VerifyResult;

import java.util.ArrayList;

public interface AuthCallbacks {
    byte[] get_cert_cb();

    boolean askForTrust(VerifyResult verifyResult);

    boolean policy_cb(boolean external_browser, boolean saved_logins_disabled,
                      int credentials_type_header, int credentials_status_header);

    String newCertificate(CertificateResult certificateResult);

    boolean realms_changed_cb(CccStatus status, String realmsHash, ArrayList<AuthRealm> realms);

    void disconnected_cb();

    char[] challenge_response_cb(String id, int credential_type);

    byte[] sign_msg_cb(byte[] message);

    void upgrade_cb(int major_version, String minor_version, String download_url);
}
