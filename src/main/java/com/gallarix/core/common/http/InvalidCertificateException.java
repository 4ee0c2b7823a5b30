package com.gallarix.core.common.http;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/** The server's chain is not trusted. */
public class InvalidCertificateException extends CertificateException {
    private final X509Certificate[] chain;
    private final String pinnedKey;

    public InvalidCertificateException(Exception cause, X509Certificate[] chain, String pinnedKey) {
        super(cause);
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
