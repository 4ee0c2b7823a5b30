package com.gallarix.core.common.http;

import java.io.IOException;

import okhttp3.Response;

/** The pinned (MTP) HTTP client. */
public interface IMtpHttpClient {
    void setProxy(String host, int port);

    Response get(String url, String[] headers) throws IOException;

    Response post(String url, String json, String[] headers) throws IOException;
}
