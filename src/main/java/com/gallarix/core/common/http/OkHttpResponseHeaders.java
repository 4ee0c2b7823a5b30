package com.gallarix.core.common.http;

import c.w;

import java.util.List;
import java.util.Map;

public class OkHttpResponseHeaders implements IHttpResponseHeaders {
    private final w headers;

    public OkHttpResponseHeaders(w headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, List<String>> toMultimap() {
        return headers.c();
    }

    @Override
    public List<String> values(String name) {
        return headers.b(name);
    }
}
