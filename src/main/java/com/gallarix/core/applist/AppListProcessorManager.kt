/*
 * Schedules runs of the job type "APP_LIST_PROCESSOR_JOB" through the injected IJobEnqueue, either
 * as a daily periodic job or as one-time runs (plain, for one package, for one app, or delayed).
 * Every variant builds its input with AppListProcessorJobHandler.buildInputData, so the job gets
 * the same flags whichever way it was scheduled. The variants differ in policy: the plain one-time
 * run uses KEEP, while the package and app runs use APPEND with an extra tag string.
 * cancelPeriodicJobs and the delayed variant cancel by this same type string.
 */
package com.gallarix.core.applist

import com.gallarix.core.common.jobs.IJobEnqueue
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.components.jobs.appprocessing.AppListProcessorJobHandler

/**
 * This class is used to schedule the app list processor job
 */
class AppListProcessorManager(private val jobEnqueue: IJobEnqueue) {

    companion object {
        /**
         * One day in milliseconds: 1 * 24 * 60 * 60 * 1000 = 86,400,000.
         */
        private const val PERIOD_APP_FULL_CHECK = 1 * 24 * 60 * 60 * 1000L
    }

    fun cancelPeriodicJobs() {
        // The type string must match the one passed to schedule below, or the periodic job is not
        // cancelled.
        jobEnqueue.cancelAllPeriodicJobsByType("APP_LIST_PROCESSOR_JOB")
    }

    fun schedulePeriodicJob() {
        LogFacade.logInfo("AppListProcessorManager: schedulePeriodicJob")
        // Periodic runs always pass registrationFlow=false and isBulk=false, with this class name
        // as the caller.
        jobEnqueue.schedule(PERIOD_APP_FULL_CHECK, "APP_LIST_PROCESSOR_JOB",
                AppListProcessorJobHandler.buildInputData(false, false, "AppListProcessorManager"))
    }

    fun scheduleOneTimeJob(registrationFlow: Boolean, isBulk: Boolean, caller: String) {
        LogFacade.logInfo("AppListProcessorManager: scheduleOneTimeJob: [registrationFlow: ${registrationFlow}] [isBulk: ${isBulk}] [caller ${caller}]")

        jobEnqueue.startJob("APP_LIST_PROCESSOR_JOB", IJobEnqueue.JobHandlerPolicy.KEEP,
                AppListProcessorJobHandler.buildInputData(registrationFlow, isBulk, caller))
    }

    fun scheduleOneTimeJobWithPackage(registrationFlow: Boolean, isBulk: Boolean, packageName: String, action: String, caller: String) {
        LogFacade.logInfo("AppListProcessorManager: scheduleOneTimeJobWithPackage: [registrationFlow: ${registrationFlow}] [isBulk: ${isBulk}] [packageName: ${packageName}] [caller ${caller}]")
        // The packageName and action are passed by position after caller, in the order
        // buildInputData expects them.
        jobEnqueue.startJob("APP_LIST_PROCESSOR_JOB",
                IJobEnqueue.JobHandlerPolicy.APPEND,
                AppListProcessorJobHandler.buildInputData(registrationFlow, isBulk, caller, packageName, action),
                "OneTimeJobWithNonOverwrittenData")
    }

    fun scheduleOneTimeJobForApp(registrationFlow: Boolean, isBulk: Boolean, appId: String, caller: String) {
        LogFacade.logInfo("AppListProcessorManager: scheduleOneTimeJobWithPackage: [registrationFlow: ${registrationFlow}] [isBulk: ${isBulk}] [appId: ${appId}]")
        // appId is passed as a named argument, so the packageName and action parameters fall back
        // to their defaults.
        jobEnqueue.startJob("APP_LIST_PROCESSOR_JOB",
                IJobEnqueue.JobHandlerPolicy.APPEND,
                AppListProcessorJobHandler.buildInputData(registrationFlow, isBulk, caller, appId = appId),
                "OneTimeJobWithNonOverwrittenData")
    }

    fun scheduleOneTimeJobWithDelay(registrationFlow: Boolean, isBulk: Boolean, delay: Long, caller: String) {
        LogFacade.logInfo("AppListProcessorManager: scheduleOneTimeJob:  [registrationFlow: ${registrationFlow}] [isBulk: ${isBulk}] [dely: ${delay}]")
        // Cancelling comes before startJob, so the cancel reaches only jobs queued earlier and not
        // the delayed job started next.
        jobEnqueue.cancelAllJobsByType("APP_LIST_PROCESSOR_JOB")
        jobEnqueue.startJob("APP_LIST_PROCESSOR_JOB", delay,
                AppListProcessorJobHandler.buildInputData(registrationFlow, isBulk, caller))
    }
}
