package com.gallarix.core.common.http;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/** The server's key is not the pinned one. */
public class CertificatePinningException extends CertificateException {
    private final X509Certificate[] chain;
    private final String pinnedKey;

    public CertificatePinningException(String message, X509Certificate[] chain, String pinnedKey) {
        super(message);
        this.chain = chain;
        this.pinnedKey = pinnedKey;
    }

    public X509Certificate[] getChain() {
        return chain;
    }

    public String getPinnedKey() {
        return pinnedKey;
    }
}
