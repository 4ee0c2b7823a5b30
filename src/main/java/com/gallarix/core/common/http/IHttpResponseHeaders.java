package com.gallarix.core.common.http;

import java.util.List;
import java.util.Map;

/** Headers of an IHttpResponse. */
public interface IHttpResponseHeaders {
    Map<String, List<String>> toMultimap();

    List<String> values(String name);
}
