/*
 * Job handler that runs PolicyDownloadScheduler.downloadNow right away and reports SUCCESS, or
 * FAILURE when the download throws an Exception. Input data and context must be non-null but are
 * not read otherwise. Because executeJob is synchronized on the handler, overlapping runs on one
 * instance wait for each other instead of downloading in parallel.
 */
package com.gallarix.core.components.jobs.download;

import android.content.Context;

import com.gallarix.core.common.jobs.IJobHandler;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.policy.PolicyDownloadScheduler;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class PolicyDownloadJobHandler implements IJobHandler {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private final PolicyDownloadScheduler policyManager;

    @Override
    public synchronized JobHandlerResult executeJob(Map<String, ? extends Object> inputData, Context context) {
        Intrinsics.checkParameterIsNotNull(inputData, "inputData");
        Intrinsics.checkParameterIsNotNull(context, "context");
        JobHandlerResult result;
        try {
            LogFacade.logInfo("Starting the PolicyDownloadJob");
            this.policyManager.downloadNow();
            result = JobHandlerResult.SUCCESS;
        } catch (Exception ex) {
            LogFacade.logError("General error while trying to execute policy download job.", (Throwable) ex);
            result = JobHandlerResult.FAILURE;
        }
        return result;
    }

    @Override
    public String getJobHandlerType() {
        return "POLICY_DOWNLOAD_JOB";
    }

    public PolicyDownloadJobHandler(PolicyDownloadScheduler mPolicyManager) {
        // A null scheduler is rejected at construction rather than at job time.
        Intrinsics.checkParameterIsNotNull(mPolicyManager, "mPolicyManager");
        this.policyManager = mPolicyManager;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
