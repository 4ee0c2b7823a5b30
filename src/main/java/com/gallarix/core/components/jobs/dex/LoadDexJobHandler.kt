package com.gallarix.core.components.jobs.dex

import android.content.Context
import com.gallarix.core.collections.MapCompat
import com.gallarix.core.common.DexUnpacker
import com.gallarix.core.common.jobs.IJobHandler
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.server.LocalServerService

class LoadDexJobHandler(private val mDexLoader: DexUnpacker, private val mLocalServerService: LocalServerService): IJobHandler {

    override fun getJobHandlerType(): String = JOB_HANDLER_TYPE

    companion object {

        private const val SERVICE_CALLER = "service_caller"

        const val JOB_HANDLER_TYPE = "LOAD_DEX_JOB"
    }

    override fun executeJob(inputData: Map<String, Any>, context: Context): IJobHandler.JobHandlerResult {

        return try {

            // The caller tag is used only in the log. It is empty when missing.
            val serviceCaller = MapCompat.getOrDefaultCompat(inputData, SERVICE_CALLER, "") as String
            LogFacade.logInfo("Starting the LoadDexJob, Called by $serviceCaller")
            // onDexLoaded runs only when unpackDex returns true. A false result still logs success
            // and returns SUCCESS.
            if (mDexLoader.unpackDex()) {
                mLocalServerService.onDexLoaded()
            }
            LogFacade.logInfo("Loaded dex")
            IJobHandler.JobHandlerResult.SUCCESS
        }
        catch (e: Exception) {
            LogFacade.logWarningWithThrowable("Could not load dex. Will try later", e)
            // Errors return RETRY here, where the other handlers return FAILURE.
            IJobHandler.JobHandlerResult.RETRY
        }
    }
}
