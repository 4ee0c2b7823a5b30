/*
 * Blocking GET and POST calls, plus one timeout setting, shared by the plain and the pinned
 * clients.
 */
package com.gallarix.core.common.http;

import java.io.IOException;

import okhttp3.Response;

public interface IHttpClient {
    Response post(String url, String body, String[] headers) throws IOException;

    Response get(String url, String[] headers) throws IOException;

    void setTimeoutSec(long timeoutSec);
}
