package com.gallarix.core.server.apis;

import com.gallarix.core.common.http.AjaxHttpClient;

/**
 * The gateway's "server-detected-attributes" call: the reply lists, as JSON, the attributes the
 * server detected for this device.
 */
public class GetServerDetectedAttributesApiMethod {
    private static final String API = "server-detected-attributes";
    private final IClientApiMethodUtil clientApiMethodUtil;

    public GetServerDetectedAttributesApiMethod(IClientApiMethodUtil clientApiMethodUtil) {
        this.clientApiMethodUtil = clientApiMethodUtil;
    }

    public String invoke(String input) {
        return clientApiMethodUtil.invokeRequest(input, API, AjaxHttpClient.HttpMethod2.Get);
    }
}
