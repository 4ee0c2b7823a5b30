/*
 * Job handler that, when run, stores a ROOT_DETECTION retry message with RetrySendMsgManager under
 * the tag "RootDetectionJobHandler". It returns SUCCESS once the message is stored and FAILURE
 * when storing throws. Apart from its type, the message holds a time three days after now in UTC
 * and fixed values (empty strings, 1 and 0). Input data and context must be non-null but are
 * otherwise ignored.
 */
package com.gallarix.core.components.jobs.rootdetection;

import android.content.Context;

import com.gallarix.core.common.jobs.IJobHandler;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.retry_msg.types.RetryMsgType;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class RootDetectionJobHandler implements IJobHandler {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private final RetrySendMsgManager retryMsgManager;

    @Override
    public JobHandlerResult executeJob(Map<String, ? extends Object> inputData, Context context) {
        Intrinsics.checkParameterIsNotNull(inputData, "inputData");
        Intrinsics.checkParameterIsNotNull(context, "context");
        try {
            LogFacade.logInfo("Starting the RootDetectionJob");
            try {
                String type = RetryMsgType.ROOT_DETECTION.name();
                // Working in UTC means plusDays adds exactly 72 hours, with no daylight-saving
                // shift; a run at 10:00 UTC yields the millis for 10:00 UTC three days later.
                DateTime dateTime = new DateTime(DateTimeZone.UTC).plusDays(3);
                Intrinsics.checkExpressionValueIsNotNull(dateTime, "DateTime(DateTimeZone.UT…             .plusDays(3)");
                // Only the type and the millis value vary between runs; every other field is a
                // fixed value.
                RetryMsg retryMsg = new RetryMsg("", type, "", "", "", 1, dateTime.getMillis(), 0);
                this.retryMsgManager.addRetryMsg("RootDetectionJobHandler", RetryMsgType.ROOT_DETECTION, retryMsg);
            } catch (Exception ex) {
                LogFacade.logError("Got the following error when trying to save root detection handler to retry msg mechanism", (Throwable) ex);
                return JobHandlerResult.FAILURE;
            }
            return JobHandlerResult.SUCCESS;
        } catch (Exception ex2) {
            LogFacade.logError("General error while trying to execute rood detection job.", (Throwable) ex2);
            return JobHandlerResult.FAILURE;
        }
    }

    @Override
    public String getJobHandlerType() {
        return "ROOT_DETECTION_JOB";
    }


    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public RootDetectionJobHandler(RetrySendMsgManager mRetrySendMsgManager) {
        // A null manager fails at construction, so executeJob can rely on the field.
        Intrinsics.checkParameterIsNotNull(mRetrySendMsgManager, "mRetrySendMsgManager");
        this.retryMsgManager = mRetrySendMsgManager;
    }
}
