package com.gallarix.core.enums;

/**
 * HTTP request methods.
 */
public enum HttpMethod {
    PUT,
    GET,
    POST,
    DELETE
}
