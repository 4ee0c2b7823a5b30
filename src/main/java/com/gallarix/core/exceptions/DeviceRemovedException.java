package com.gallarix.core.exceptions;

/**
 * The server no longer knows this device (HTTP 410).
 */
public class DeviceRemovedException extends RuntimeException {
    public DeviceRemovedException(String message) {
        super(message);
    }
}
