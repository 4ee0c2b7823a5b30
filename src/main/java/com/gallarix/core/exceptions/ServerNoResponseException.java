package com.gallarix.core.exceptions;

/**
 * The server gave no usable answer (HTTP 502, connection failure): it is down, back off.
 */
public class ServerNoResponseException extends RuntimeException {
    public ServerNoResponseException(String message) {
        super(message);
    }
}
