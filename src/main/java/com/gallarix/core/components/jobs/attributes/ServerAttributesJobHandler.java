/*
 * Job handler that, when run, asks the injected ServerAttributesScheduler to queue a retry message
 * and reports SUCCESS, or FAILURE if that call throws. Callers tell handlers apart by the string
 * from getJobHandlerType. The input map may carry an "extra_caller" entry, which is used only for
 * logging.
 */
package com.gallarix.core.components.jobs.attributes;

import android.content.Context;

import com.gallarix.core.common.jobs.IJobHandler;
import com.gallarix.core.common.logging.LogFacade;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ServerAttributesJobHandler implements IJobHandler {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private final ServerAttributesScheduler attributesManager;

    @Override
    public JobHandlerResult executeJob(Map<String, ? extends Object> inputData, Context context) {
        Intrinsics.checkParameterIsNotNull(inputData, "inputData");
        Intrinsics.checkParameterIsNotNull(context, "context");
        LogFacade.logInfo("ServerDetectedAttributesJobHandler: executeJob start");
        JobHandlerResult result;
        try {
            // When "extra_caller" is absent, get returns null and the log shows the text null
            // instead of failing.
            LogFacade.logInfo("Running server attributes by: " + inputData.get("extra_caller"));
            this.attributesManager.queueRetryMessage();
            result = JobHandlerResult.SUCCESS;
        } catch (Exception ex) {
            LogFacade.logError("ServerDetectedAttributesJobHandler: executeJob: Got the following error ", (Throwable) ex);
            result = JobHandlerResult.FAILURE;
        }
        return result;
    }

    @Override
    public String getJobHandlerType() {
        return "SERVER_DETECTED_ATTRIBUTES_JOB";
    }

    public ServerAttributesJobHandler(ServerAttributesScheduler mAttributesManager) {
        // A null scheduler fails here at construction, not later when the job runs.
        Intrinsics.checkParameterIsNotNull(mAttributesManager, "mAttributesManager");
        this.attributesManager = mAttributesManager;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
