package com.gallarix.core.retry_msg;

/**
 * The handler of ODD (on-device detection rules) messages; the SDK supplies it.
 */
public interface OddRetrySendMsgHandler extends RetryMsgHandler {
}
