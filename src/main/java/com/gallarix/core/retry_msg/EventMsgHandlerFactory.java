/*
 * Chooses a message handler for an event type, and calls the injected provider only when asked;
 * FAST_ANALYSIS is the only type mapped.
 */
package com.gallarix.core.retry_msg;

import javax.inject.Provider;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.retry_msg.types.EventType;
import com.gallarix.core.retry_msg.impl.ThreatListRetrySendMsgHandler;

public class EventMsgHandlerFactory {
    Provider<ThreatListRetrySendMsgHandler> threatListHandlerProvider;

    public MsgHandler createMsgHandler(EventType eventType) {
        switch (eventType) {
            case FAST_ANALYSIS:
                return threatListHandlerProvider.get();
            default:
                LogFacade.logDebug("EventMsgHandlerFactory#createMsgHandler wrong event type: " + eventType.toString());
        }

        // Unmapped types reach this line after being logged, so callers must handle a null result.
        return null;
    }

}
