package com.gallarix.core.components.uploadsamples

import com.gallarix.core.common.jobs.IJobEnqueue
import com.gallarix.core.common.logging.LogFacade

open class UploadSamplesScheduler constructor(private val mJobEnqueue: IJobEnqueue) {


    /**
     * Cancels the periodic and the current upload-samples jobs.
     */
    fun stopUploadSamples() {
        // Both cancels are needed: cancelling only the periodic job would leave an already queued
        // or running upload-samples job.
        LogFacade.logInfo("stopUploadSamples")
        //stop periodic
        mJobEnqueue.cancelAllPeriodicJobsByType("UPLOAD_SAMPLES_JOB")
        //stop current task
        mJobEnqueue.cancelAllJobsByType("UPLOAD_SAMPLES_JOB")
    }


}
