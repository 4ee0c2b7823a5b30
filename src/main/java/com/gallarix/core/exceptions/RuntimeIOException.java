package com.gallarix.core.exceptions;

/**
 * An I/O failure passed on unchecked.
 */
public class RuntimeIOException extends RuntimeException {
    public RuntimeIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
