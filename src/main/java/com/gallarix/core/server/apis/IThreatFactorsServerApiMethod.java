package com.gallarix.core.server.apis;

import com.gallarix.core.shared.model.AppThreatFactorsDetails;

/**
 * Asks the gateway for the threat factors of one app (the request, and the app's id: its hash).
 */
public interface IThreatFactorsServerApiMethod {
    AppThreatFactorsDetails invokeSyncThreatFactorsRequest(String request);

    AppThreatFactorsDetails invokeSyncThreatFactorsRequest(String request, String appId);
}
