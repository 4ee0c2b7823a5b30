/*
 * Carries a verification outcome: a success flag plus cn, fingerprint and CA certificate strings.
 * AuthCallbacks.askForTrust receives it and answers with a boolean trust decision.
 */
package com.velrino.vpnsdk.model;

public class VerifyResult {

    private final boolean succeess;
    private final String cn;
    private final String fingerprint;
    private final String caCert;

    public VerifyResult(boolean succeess, String cn, String fingerprint, String caCert) {
        this.succeess = succeess;
        this.cn = cn;
        this.fingerprint = fingerprint;
        this.caCert = caCert;
    }

    public String getCn() {
        return cn;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public String getCaCert() {
        return caCert;
    }

    public boolean isSucceess() {
        return succeess;
    }


}
