/*
 * Gets threat factors from the server by delegating to IClientApiMethodUtil. The invoke method
 * posts a raw JSON payload under a fixed server class name and reports how long it took. The sync
 * methods fetch the threat factors response and parse it into AppThreatFactorsDetails with the
 * inherited gson.
 */
package com.gallarix.core.server.apis;

import com.gallarix.core.common.http.AjaxHttpClient;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.shared.apis.ThreatFactorApi;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;

/**
 * Client helper that requests threat factors from the server.
 */
public class ThreatFactorsServerApiMethod extends VersionedClientApi<ThreatFactorApi.Input, ThreatFactorApi.Output>
        implements IThreatFactorsServerApiMethod {

    /**
     * Passed as the apiMethod, so the settings use it to build the API url.
     */
    private static final String SERVER_API_CLASS = "com.lacoonsecurity.device_app.api.ThreatFactorsServerApiMethod";
    private IClientApiMethodUtil clientApiMethodUtil;
    private ITrackerUtils trackerUtils;

    @SuppressWarnings("unused")
    public ThreatFactorsServerApiMethod(IClientApiMethodUtil clientApiMethodUtil,
                                        ITrackerUtils trackerUtils) {
        super(ThreatFactorApi.Output.class);
        this.clientApiMethodUtil = clientApiMethodUtil;
        this.trackerUtils = trackerUtils;
    }

    @Override
    public String invoke(String jsonPayload) {
        long startTimeNano = System.nanoTime();

        // Both flags are false here, unlike the short overloads, which pass true.
        String response = clientApiMethodUtil.invokeRequest(jsonPayload, SERVER_API_CLASS,
                false, false, AjaxHttpClient.HttpMethod2.Post);

        trackerUtils.reportTimeEvent("Get_Threat_Factors_Request_Time", startTimeNano);

        return response;
    }

    @Override
    public AppThreatFactorsDetails invokeSyncThreatFactorsRequest(String checksum) {
        // The checksum argument is sent as the request body itself.
        String response = clientApiMethodUtil.invokeSyncThreatFactorsRequest(checksum);
        if (response != null) {
            LogFacade.logVerbose("SyncThreatFactors response: " + response);
        } else {
            LogFacade.logWarning("SyncThreatFactors response is null");
        }

        // When the response is null, Gson's fromJson returns null, so callers get a null result
        // rather than an exception.
        AppThreatFactorsDetails details = gson.fromJson(response, AppThreatFactorsDetails.class);
        return details;
    }

    @Override
    public AppThreatFactorsDetails invokeSyncThreatFactorsRequest(String input, String ignored) {
        // Drops the second argument and takes the one-argument path, so the call never reaches the
        // util's two-argument overload, which returns null.
        return invokeSyncThreatFactorsRequest(input);
    }
}
