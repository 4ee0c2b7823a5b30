package com.gallarix.core.retry_msg;

/**
 * The handler of DEVICE_CONFIGURATION messages; the SDK supplies it.
 */
public interface DeviceConfigurationRetrySendMsgHandler extends RetryMsgHandler {
}
