package com.gallarix.core.exceptions;

/**
 * The server refused the device's configuration (HTTP 403).
 */
public class DeviceConfigurationException extends RuntimeException {
    public DeviceConfigurationException(String message) {
        super(message);
    }
}
