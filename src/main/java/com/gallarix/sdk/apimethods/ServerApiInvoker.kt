/*
 * Sends JSON requests to the gateway and returns the response body read into a string. Header
 * arrays are built from the config store on first use and then cached in fields. Later changes to
 * the API key, device id or source are therefore not seen by this instance. Every URL is the
 * gateway URL, then "/prod/", then the API name. Threat-factor sync calls also send a source
 * header and a hash query parameter. Three of the interface methods return a fixed value or do
 * nothing.
 */
package com.gallarix.sdk.apimethods

import android.content.Context
import com.gallarix.core.common.http.AjaxHttpClient
import com.gallarix.core.common.http.IAjaxUtils
import com.gallarix.core.common.logging.LogFacade
import com.gallarix.core.common.utils.ITrackerUtils
import com.gallarix.core.common.utils.Utils
import com.gallarix.core.retry_msg.types.RetryMsgType
import com.gallarix.core.server.apis.IClientApiMethodUtil
import com.gallarix.sdk.settings.SdkConfigStore
import java.io.File

class ServerApiInvoker(
        private val utils: Utils,
        private val persistenceManager: SdkConfigStore,
        private val ajaxUtils: IAjaxUtils,
        private val trackerUtils: ITrackerUtils,
        private val context: Context) : IClientApiMethodUtil {

    companion object {
        private const val HASH_PARAM = "hash"
    }

    private var defaultHeaders: Array<String>? = null
    private var headersWithSource: Array<String>? = null

    /**
     * With addSourceHeader false, returns the default headers. Otherwise it returns the cached
     * source array, or builds it once from the default headers plus a source entry. The
     * lambda-then-invoke form runs the block only when the cache is null.
     */
    private fun getHeaders(addSourceHeader: Boolean = false): Array<String> {
        return if (!addSourceHeader) getDefaultHeaders() else (headersWithSource ?: {
            val headers = getDefaultHeaders() + "source:${persistenceManager.getServerApiSource()}"
            headersWithSource = headers
            headers
        }.invoke())
    }

    /**
     * The cached array holds the content type, library version, API key, device id, package name
     * and platform. It is built on the first call and reused after that.
     */
    private fun getDefaultHeaders(): Array<String> {
        return defaultHeaders ?: {
            val headers = arrayOf("Content-Type:application/json",
                    "sdk-version:${utils.getLibraryVersion()}",
                    "x-api-key:${persistenceManager.getApiKey()}",
                    "device-id:${persistenceManager.getDeviceUuid()}",
                    "package-name:${context.packageName}", "cert-sha:na", "platform:android")
            defaultHeaders = headers
            headers
        }.invoke()
    }

    /**
     * These overloads fill in the defaults: no ajax logging, connectivity checked, and POST.
     */
    override fun invokeRequest(input: String, serverApiClass: String): String = invokeRequest(input, serverApiClass, false, true)

    override fun invokeRequest(input: String, serverApiClass: String, requestType: AjaxHttpClient.HttpMethod2): String = invokeRequest(input, serverApiClass, false, true, requestType)

    override fun invokeRequest(input: String, url: String, printAjaxLogs: Boolean, checkConnectivity: Boolean): String = invokeRequest(input, url, printAjaxLogs, checkConnectivity, AjaxHttpClient.HttpMethod2.Post)

    /**
     * For example, a gateway URL G and the api "x" give "G/prod/x".
     */
    private fun getUrl(api: String): String = "${persistenceManager.getGatewayUrl()}/prod/$api"

    /**
     * Uses the default headers without a source entry. The api argument is a path segment, and
     * getUrl prefixes it with the gateway URL.
     */
    override fun invokeRequest(input: String, api: String, printAjaxLogs: Boolean, checkConnectivity: Boolean, requestType: AjaxHttpClient.HttpMethod2): String {
        val headers = getHeaders()
        LogFacade.logVerbose("Calling [", javaClass.name, "] sending", input)

        val url = getUrl(api)

        val resultStream = ajaxUtils.doSimpleAjaxCall(
                url,
                requestType,
                input,
                headers,
                RetryMsgType.NONE,
                printAjaxLogs,
                checkConnectivity)

        val res = utils.fromIoStream(resultStream)

        return res
    }

    /**
     * Timing starts before the headers are built, and the time is reported only after the response
     * stream has been read. If the call or the read throws, no time is reported. The appId is
     * appended to the URL unencoded as the hash query parameter.
     */
    override fun invokeSyncThreatFactorsRequest(input: String, appId: String): String {
        val start = System.nanoTime()
        val headers = getHeaders(true)

        val url = getUrl("fast-analyze") + "?$HASH_PARAM=$appId"
        LogFacade.logVerbose("Calling SyncThreatFactors sending with url:", url, ", input:", input)

        val resultStream = ajaxUtils.doSimpleAjaxCall(
                url,
                AjaxHttpClient.HttpMethod2.Post,
                input,
                headers,
                3,
                RetryMsgType.NONE,
                true,
                false,
                false)

        val res = utils.fromIoStream(resultStream)
        trackerUtils.reportTimeEvent("Sync_Threat_Factors_Request_Time", start)
        return res
    }

    override fun invokeGetURLThreatFactorsRequest(input: String): String = ""

    override fun invokeMultipartRequest(files: List<File>, apiKey: String?, serverApiClass: String) {
        // Intentionally does nothing for this invoker.
    }

    override fun invokeSyncThreatFactorsRequest(input: String): String? = null

}
