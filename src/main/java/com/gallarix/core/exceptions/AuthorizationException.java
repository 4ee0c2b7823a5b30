package com.gallarix.core.exceptions;

/**
 * The server may not be called yet: too soon after a failed authorization.
 */
public class AuthorizationException extends RuntimeException {
    public AuthorizationException(String message) {
        super(message);
    }
}
