package com.gallarix.core.components.jobs.dex

import com.gallarix.core.common.jobs.IJobEnqueue
import com.gallarix.core.common.logging.LogFacade

class LoadDexScheduler(private val mJobEnqueue: IJobEnqueue) {

    fun loadDex(tag: String) {

        LogFacade.logInfo("loadDex was called from $tag")
        // This key must equal LoadDexJobHandler's private SERVICE_CALLER, so change both strings
        // together.
        val data = mapOf(
                "service_caller" to tag
        )

        mJobEnqueue.startJob(LoadDexJobHandler.JOB_HANDLER_TYPE, IJobEnqueue.JobHandlerPolicy.KEEP, data)
    }
}
