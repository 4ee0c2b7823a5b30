/*
 * Retrieves the policy by issuing a GET to the "policy" endpoint and decoding the reply into
 * Policy through the base invoke pipeline.
 */
package com.gallarix.sdk.apimethods;

import com.gallarix.core.common.http.AjaxHttpClient;
import com.gallarix.core.model.policy.Policy;
import com.gallarix.core.server.apis.IClientApiMethodUtil;
import com.gallarix.sdk.serialization.SdkGsonBuilder;

public class PolicyApiMethod extends BaseApiMethod<PolicyApi.Input, Policy>{
    private IClientApiMethodUtil clientApiMethodUtil;

    public PolicyApiMethod(IClientApiMethodUtil clientApiMethodUtil, SdkGsonBuilder clientContext) {
        // Policy.class is the type the inherited parseResponse decodes into.
        super(Policy.class, clientContext);
        this.clientApiMethodUtil = clientApiMethodUtil;
    }

    @Override
    public String requestFromServer(String jsonInput) {
        return clientApiMethodUtil.invokeRequest(jsonInput, "policy", AjaxHttpClient.HttpMethod2.Get);
    }
}
