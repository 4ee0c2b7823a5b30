package com.gallarix.core.exceptions;

/**
 * The server refuses service for now (HTTP 403 for an invalid key, 510): back off.
 */
public class ServerDownException extends RuntimeException {
    public ServerDownException(String message) {
        super(message);
    }
}
