package com.gallarix.core.common.http;

/** Error body of the gateway. */
public class RestError {
    private int code;
    private String developerMessage;

    public int getCode() {
        return code;
    }

    public String getDeveloperMessage() {
        return developerMessage;
    }
}
