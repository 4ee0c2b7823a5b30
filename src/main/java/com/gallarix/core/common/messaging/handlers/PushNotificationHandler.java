package com.gallarix.core.common.messaging.handlers;

import com.gallarix.core.common.messaging.MessageHandler;
import com.gallarix.core.components.jobs.attributes.ServerAttributesScheduler;

/** ATTRIBUTE_DETECTED_ON_SERVER: the server detected attributes of the device; they are fetched now. */
public class PushNotificationHandler implements MessageHandler {
    private final ServerAttributesScheduler serverAttributesScheduler;

    public PushNotificationHandler(ServerAttributesScheduler serverAttributesScheduler) {
        this.serverAttributesScheduler = serverAttributesScheduler;
    }

    @Override
    public void init(String input) {
    }

    @Override
    public void handle() {
        serverAttributesScheduler.queueRetryMessage();
    }
}
