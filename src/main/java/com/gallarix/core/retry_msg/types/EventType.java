package com.gallarix.core.retry_msg.types;

/**
 * The kinds of queued events; an event's kind picks the handler that sends it.
 */
public enum EventType {
    FAST_ANALYSIS
}
