package com.gallarix.core.common.token;

public interface ExpiringToken {
    long getExpiresAt();

    long getIssuedAt();

    void refresh();

    Verifier getVerifier();

    Verifier getFallbackVerifier();
}
