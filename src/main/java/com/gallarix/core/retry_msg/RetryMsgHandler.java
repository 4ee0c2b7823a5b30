package com.gallarix.core.retry_msg;

import com.gallarix.core.model.RetryMsg;

/**
 * Sends one queued message of its kind. True when the message is done with and may be deleted;
 * false to stop the queue and try again later.
 */
public interface RetryMsgHandler {
    boolean handleMsg(RetryMsg retryMsg);
}
