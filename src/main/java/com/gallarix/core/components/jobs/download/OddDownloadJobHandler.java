/*
 * Job handler that starts an immediate download through OddYaraDownloadScheduler.downloadNow and
 * maps the outcome to SUCCESS, or to FAILURE when that call throws an Exception. The input map and
 * context are checked for null but are otherwise unused. executeJob is synchronized, so two runs
 * on the same handler instance never download at the same time.
 */
package com.gallarix.core.components.jobs.download;

import android.content.Context;

import com.gallarix.core.common.jobs.IJobHandler;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.policy.OddYaraDownloadScheduler;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class OddDownloadJobHandler implements IJobHandler {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private final OddYaraDownloadScheduler oddManager;

    @Override
    public synchronized JobHandlerResult executeJob(Map<String, ? extends Object> inputData, Context context) {
        Intrinsics.checkParameterIsNotNull(inputData, "inputData");
        Intrinsics.checkParameterIsNotNull(context, "context");
        JobHandlerResult result;
        try {
            LogFacade.logInfo("Starting the ODDDownloadJob");
            this.oddManager.downloadNow();
            result = JobHandlerResult.SUCCESS;
        } catch (Exception ex) {
            LogFacade.logError("General error while trying to execute ODD download job.", (Throwable) ex);
            result = JobHandlerResult.FAILURE;
        }
        return result;
    }

    @Override
    public String getJobHandlerType() {
        return "ODD_DOWNLOAD_JOB";
    }

    public OddDownloadJobHandler(OddYaraDownloadScheduler mODDManager) {
        // The scheduler is required, so a null argument fails here at construction.
        Intrinsics.checkParameterIsNotNull(mODDManager, "mODDManager");
        this.oddManager = mODDManager;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
