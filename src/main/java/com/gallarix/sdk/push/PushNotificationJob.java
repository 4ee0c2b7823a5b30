/*
 * Job handler that dispatches an incoming push message to a message handler chosen by its type.
 * executeJob reads "type" and "data" from the input map, drops empty or unrecognised types, asks
 * the factory for a handler and runs it. Any exception during this is caught and reported as
 * FAILURE. Every other path, including skipped messages, reports SUCCESS.
 */
package com.gallarix.sdk.push;

import android.content.Context;

import com.gallarix.core.common.jobs.IJobHandler;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.messaging.MessageHandler;
import com.gallarix.core.common.messaging.MessageHandlerFactory;
import com.gallarix.core.common.messaging.ValidNotificationTypes;
import com.gallarix.core.common.utils.Utils;

import java.util.Map;

public final class PushNotificationJob implements IJobHandler {
    public static final Companion Companion = new Companion();
    private final Utils mUtils;
    private final MessageHandlerFactory mMessageHandlerFactory;

    public PushNotificationJob(Utils utils, MessageHandlerFactory messageHandlerFactory) {
        mUtils = utils;
        mMessageHandlerFactory = messageHandlerFactory;
    }

    @Override
    public JobHandlerResult executeJob(Map<String, ? extends Object> inputData, Context context) {
        try {
            LogFacade.logInfo("Starting the PushNotificationJob");

            // Without a "type" key nothing is dispatched, and the job still succeeds.
            if (inputData.containsKey("type")) {
                // Non-String values make these casts throw, which the catch turns into FAILURE. A
                // missing "data" key yields null.
                String data = (String) inputData.get("data");
                String type = (String) inputData.get("type");

                LogFacade.logInfo("Got push message. Type: " + type +
                        ", Data: " + data);

                if (org.apache.commons.lang3.StringUtils.isNotEmpty(type)) {
                    if (!isValidType(type)) {
                        LogFacade.logDebug("Push service got invalid notification type: " + type + ", client version: " + mUtils.getLibraryVersion());
                        // Unknown types end as SUCCESS, not FAILURE, after the library version is
                        // logged.
                        return JobHandlerResult.SUCCESS;
                    }

                    MessageHandler mb = mMessageHandlerFactory.createMessageHandler(type, data);
                    // The factory may return null for a type, and the message is then dropped
                    // silently.
                    if (mb != null) {
                        mb.handle();
                    }
                }
            }
        } catch (Exception e) {
            LogFacade.logError("General error while trying to handle push message.", e);
            return JobHandlerResult.FAILURE;
        }

        return JobHandlerResult.SUCCESS;
    }

    @Override
    public String getJobHandlerType() {
        return "PUSH_NOTIFICATION_JOB";
    }

    private boolean isValidType(String type) {
        return ValidNotificationTypes.isValidType(type);
    }


    public static final class Companion {
        private Companion() {
        }
    }
}
