/*
 * Adapts an OkHttp response to IHttpResponse by forwarding each call to the wrapped object.
 */
package com.gallarix.core.common.http;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.List;

public class OkHttpResponse implements IHttpResponse {
    private final okhttp3.Response response;

    public OkHttpResponse(okhttp3.Response response) {
        this.response = response;
    }

    @Override
    public int code() {
        return response.code();
    }

    @Override
    public IHttpResponseHeaders headers() {
        // Creates a new wrapper on each call, over the same headers.
        return new OkHttpResponseHeaders(response.headers());
    }

    @Override
    public String body() throws IOException {
        // Reads the whole body as text. An OkHttp body can be read only once, so a second call
        // fails.
        return response.body().string();
    }

    @Override
    public void close() {
        response.close();
    }

    @Override
    public List<Certificate> handshakePeerCertificates() {
        return response.handshake().peerCertificates();
    }
}
