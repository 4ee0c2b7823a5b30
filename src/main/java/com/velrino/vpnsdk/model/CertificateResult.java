/*
 * Carries a certificate outcome: a success flag, a subject string, a notAfter value as a long and
 * the store bytes. AuthCallbacks.newCertificate receives it.
 */
package com.velrino.vpnsdk.model;

public class CertificateResult {

    private final boolean success;
    private final String subject;
    private final long notAfter;
    private final byte[] store;

    public CertificateResult(boolean success, String subject, long notAfter, byte[] store) {
        this.success = success;
        this.subject = subject;
        this.notAfter = notAfter;
        this.store = store;
    }

    public byte[] getStore() {
        return store;
    }

    public long getNotAfter() {
        return notAfter;
    }

    public String getSubject() {
        return subject;
    }

    public boolean isSuccess() {
        return success;
    }
}
