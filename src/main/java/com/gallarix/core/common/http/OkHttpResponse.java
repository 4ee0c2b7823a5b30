package com.gallarix.core.common.http;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.List;

public class OkHttpResponse implements IHttpResponse {
    private final c.c_2 response;

    public OkHttpResponse(c.c_2 response) {
        this.response = response;
    }

    @Override
    public int code() {
        return response.b();
    }

    @Override
    public IHttpResponseHeaders headers() {
        return new OkHttpResponseHeaders(response.e());
    }

    @Override
    public String body() throws IOException {
        return response.f().f();
    }

    @Override
    public void close() {
        response.close();
    }

    @Override
    public List<Certificate> handshakePeerCertificates() {
        return response.d().b();
    }
}
