/*
 * Requests threat-factor details for a set of device hashes and times each request. The invoke
 * override casts the input and routes it to clientSideInvoke, which replaces the base pipeline:
 * only the hash list is serialized, it is posted to the "threat-factor" endpoint, and the reply is
 * decoded as a list wrapped in ThreatFactorApi.Output. A separate synchronous path fetches a
 * single AppThreatFactorsDetails by device id.
 */
package com.gallarix.sdk.apimethods;

import com.google.gson.reflect.TypeToken;
import com.gallarix.core.common.http.AjaxHttpClient;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.server.apis.IClientApiMethodUtil;
import com.gallarix.core.server.apis.IThreatFactorsServerApiMethod;
import com.gallarix.core.server.apis.VersionedObject;
import com.gallarix.core.shared.apis.ThreatFactorApi;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.sdk.serialization.SdkGsonBuilder;

import java.lang.reflect.Type;
import java.util.List;

public class ThreatFactorsApiMethod extends BaseApiMethod implements IThreatFactorsServerApiMethod {

    private IClientApiMethodUtil clientApiMethodUtil;
    private ITrackerUtils trackerUtils;

    public ThreatFactorsApiMethod(IClientApiMethodUtil clientApiMethodUtil, ITrackerUtils tracker, SdkGsonBuilder clientContext) {
        super(ThreatFactorApi.Output.class, clientContext);

        this.clientApiMethodUtil = clientApiMethodUtil;
        this.trackerUtils = tracker;
    }

    public ThreatFactorApi.Output clientSideInvoke(ThreatFactorApi.Input input, String serverVersion) {
        List<String> hashes = input.getDeviceHashes();
        // Only the hash list goes into the request body; other fields of the input are not sent.
        String jsonInput = clientContext.toJson(hashes);
        String jsonOutput = requestFromServer(jsonInput);
        // A TypeToken is needed because a Class object cannot carry the List element type.
        Type type = new TypeToken<List<AppThreatFactorsDetails>>() {
        }.getType();
        List<AppThreatFactorsDetails> res = clientContext.fromJsonWithType(jsonOutput, type);
        return new ThreatFactorApi.Output(res);
    }

    @Override
    public String requestFromServer(String jsonInput) {
        long startTime = System.nanoTime();
        String ret = clientApiMethodUtil.invokeRequest(jsonInput, "threat-factor", false, false, AjaxHttpClient.HttpMethod2.Post);
        // The tracker receives the start timestamp itself, not an elapsed duration.
        trackerUtils.reportTimeEvent("Get_Threat_Factors_Request_Time", startTime);
        return ret;
    }

    @Override
    public VersionedObject invoke(VersionedObject input, String serverVersion) {
        // An argument that is not a ThreatFactorApi.Input fails here with a ClassCastException.
        return clientSideInvoke((ThreatFactorApi.Input) input, serverVersion);
    }

    @Override
    public AppThreatFactorsDetails invokeSyncThreatFactorsRequest(String deviceId, String bulkRequest) {
        String jsonOutput = clientApiMethodUtil.invokeSyncThreatFactorsRequest(deviceId, bulkRequest);
        // A null response is logged as a warning but is still passed to fromJson below.
        if(jsonOutput!=null) {
            LogFacade.logVerbose("SyncThreatFactors response: ", jsonOutput);
        } else {
            LogFacade.logWarning("SyncThreatFactors response is null");

        }

        return clientContext.fromJson(jsonOutput, AppThreatFactorsDetails.class);
    }

    @Override
    public AppThreatFactorsDetails invokeSyncThreatFactorsRequest(String deviceId) {
        return null;
    }
}
