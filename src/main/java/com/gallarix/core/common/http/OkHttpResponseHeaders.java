/*
 * Adapts OkHttp headers to IHttpResponseHeaders by delegation.
 */
package com.gallarix.core.common.http;

import okhttp3.Headers;

import java.util.List;
import java.util.Map;

public class OkHttpResponseHeaders implements IHttpResponseHeaders {
    private final Headers headers;

    public OkHttpResponseHeaders(Headers headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, List<String>> toMultimap() {
        return headers.toMultimap();
    }

    @Override
    public List<String> values(String name) {
        // Returns every value of the named header in the order received; the name is matched
        // case-insensitively.
        return headers.values(name);
    }
}
