package com.gallarix.core.common.messaging;

/** Handles one push message of the gateway: init with its data, then handle. */
public interface MessageHandler {
    void init(String input);

    void handle();
}
