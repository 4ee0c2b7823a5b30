/*
 * Job handler that runs a push-token verification through TokenVerifier, using the injected
 * TaggedLogger and the tag "PushTokenJobHandler". It reports FAILURE if that call throws and
 * SUCCESS otherwise.
 */
package com.gallarix.sdk.push;

import android.content.Context;

import com.gallarix.core.common.jobs.IJobHandler;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.verification.TokenVerifier;
import com.gallarix.sdk.TaggedLogger;

import java.util.Map;

public final class PushTokenJob implements IJobHandler {
    public static final Companion Companion = new Companion();
    /**
     * Passed through as the first argument of verifyToken.
     */
    private final TaggedLogger messagingUtils;

    public PushTokenJob(TaggedLogger messagingUtils) {
        this.messagingUtils = messagingUtils;
    }

    @Override
    public JobHandlerResult executeJob(Map<String, ?> inputData, Context context) {
        try {
            LogFacade.logInfo("Starting the PushTokenJob");
            // Default-arguments entry point: mask 2 leaves the argument after the tag at its default value
            TokenVerifier.TokenVerifierDefaults.verifyToken(messagingUtils, "PushTokenJobHandler", null, 2, null);
        } catch (Exception ex) {
            // Exceptions are logged and converted to FAILURE rather than propagated to the job
            // runner.
            LogFacade.logError("General error while trying to send push token to server.", ex);
            return JobHandlerResult.FAILURE;
        }
        return JobHandlerResult.SUCCESS;
    }

    @Override
    public String getJobHandlerType() {
        // This string identifies the handler among job types; PushNotificationJob uses a different
        // one.
        return "PUSH_TOKEN_JOB";
    }


    public static final class Companion {
        private Companion() {
        }

    }
}
