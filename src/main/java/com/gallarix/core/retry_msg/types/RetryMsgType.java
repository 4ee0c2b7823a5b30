package com.gallarix.core.retry_msg.types;

/**
 * The kinds of queued messages for the gateway; a message's kind picks the handler that sends it.
 * PROPERTIES_LIST and NETWORK_SECURITY go through the device queue, the others through the retry
 * queue.
 */
public enum RetryMsgType {
    NONE,
    GENERAL,
    GENERAL_OVERRIDE,
    APP_LIST,
    THREAT_LIST,
    DEVICE_CONFIGURATION,
    PROPERTIES_LIST,
    ROOT_DETECTION,
    POLICY,
    SERVER_ATTRIBUTES,
    SMS_LIST,
    SMS_SCAN,
    DEVICE_DETECTED_ATTRIBUTES,
    ODD,
    NETWORK_SECURITY
}
