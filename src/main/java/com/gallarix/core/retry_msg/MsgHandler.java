package com.gallarix.core.retry_msg;

import com.gallarix.core.model.EventMsg;

import java.util.List;

/**
 * Sends a batch of queued events of its kind. True when they are done with and may be deleted.
 */
public interface MsgHandler {
    boolean handleMsgs(List<EventMsg> eventMsgs);
}
