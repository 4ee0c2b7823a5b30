package com.gallarix.core.exceptions;

/**
 * There is no network connection to reach the server.
 */
public class NetworkConnectException extends RuntimeException {
}
