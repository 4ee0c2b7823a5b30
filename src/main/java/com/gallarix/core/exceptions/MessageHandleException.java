package com.gallarix.core.exceptions;

/**
 * A queued message could not be handled; the queue stops for this run.
 */
public class MessageHandleException extends RuntimeException {
}
