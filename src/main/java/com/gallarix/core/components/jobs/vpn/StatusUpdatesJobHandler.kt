package com.gallarix.core.components.jobs.vpn

import android.content.Context
import com.gallarix.core.common.http.AjaxHttpClient
import com.gallarix.core.common.http.IAjaxUtils
import com.gallarix.core.common.jobs.IJobHandler
import com.gallarix.core.common.jobs.IJobHandler.JobHandlerResult
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.retry_msg.types.RetryMsgType

class StatusUpdatesJobHandler constructor(
        private val ajax: IAjaxUtils) : IJobHandler {

    companion object {
        const val JOB_TYPE = "STATUS_UPDATES_JOB"

        const val PAYLOAD_INPUT_DATA_KEY = "PAYLOAD"
        const val HEADERS_INPUT_DATA_KEY = "HEADERS"
        const val ADDRESS_INPUT_DATA_KEY = "ADDRESS"
    }

    override fun getJobHandlerType(): String = JOB_TYPE

    override fun executeJob(inputData: Map<String, Any?>, context: Context): JobHandlerResult {
        LogFacade.logInfo("executeJob: start")
        try {
            // ADDRESS is required: a missing or non-String value throws here, and the job reports
            // FAILURE.
            val address = inputData[ADDRESS_INPUT_DATA_KEY] as String

            // PAYLOAD and HEADERS may be absent, but a value of another type still throws on the
            // cast.
            val payload = inputData[PAYLOAD_INPUT_DATA_KEY] as String?
            val headers = inputData[HEADERS_INPUT_DATA_KEY] as Array<String>?

            LogFacade.logInfo("address=<$address>, payload=<$payload>, hasHeaders=<${headers != null}>")

            // No payload means GET. Any payload, even an empty string, makes it a POST.
            val method = if (payload == null) AjaxHttpClient.HttpMethod2.Get else AjaxHttpClient.HttpMethod2.Post


            ajax.doSimpleAjaxCall(address, method, payload, headers, RetryMsgType.GENERAL_OVERRIDE)
            // The call's result is not inspected, so only an exception yields FAILURE.
            return JobHandlerResult.SUCCESS
        } catch (e: Exception) {
            LogFacade.logError("executeJob: error!", e)
            return JobHandlerResult.FAILURE
        }
    }


}
