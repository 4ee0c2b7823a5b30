package com.gallarix.core.server.apis;

/**
 * Asks for the threat factors of the given URLs (JSON).
 */
public class GetURLThreatFactorsApiMethod {
    private final IClientApiMethodUtil clientApiMethodUtil;

    public GetURLThreatFactorsApiMethod(IClientApiMethodUtil clientApiMethodUtil) {
        this.clientApiMethodUtil = clientApiMethodUtil;
    }

    public String invoke(String urlsJson) {
        return clientApiMethodUtil.invokeGetURLThreatFactorsRequest(urlsJson);
    }
}
