package com.gallarix.core.common.http;

import java.security.cert.X509Certificate;

/** The server's chain is not trusted (and is not on the Wi-Fi whitelist). */
public class InvalidCertificateException extends CertificatePinningException {

    public InvalidCertificateException(Exception cause, X509Certificate[] chain, String pinnedKey) {
        super(String.valueOf(cause), chain, pinnedKey);
        initCause(cause);
    }
}
