package com.gallarix.core.retry_msg;

/**
 * The handler of POLICY messages; the SDK supplies it. It can also download the policy at once.
 */
public interface PolicyRetrySendMsgHandler extends RetryMsgHandler {
    void downloadPolicy();
}
