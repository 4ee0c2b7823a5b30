package com.gallarix.core.common.http;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.List;

/** A response of the pinned HTTP client. */
public interface IHttpResponse {
    int code();

    IHttpResponseHeaders headers();

    String body() throws IOException;

    void close();

    List<Certificate> handshakePeerCertificates();
}
