/*
 * Fetches the device configuration with a GET to the "config" endpoint and decodes the reply as
 * DeviceConfiguration. clientSideInvoke exposes the base pipeline.
 */
package com.gallarix.sdk.apimethods;

import com.gallarix.core.common.http.AjaxHttpClient;
import com.gallarix.core.server.apis.IClientApiMethodUtil;
import com.gallarix.core.server.apis.IDeviceConfigurationClientApiMethod;
import com.gallarix.core.server.apis.VersionedObject;
import com.gallarix.core.shared.apis.DeviceConfigurationApi;
import com.gallarix.sdk.serialization.SdkGsonBuilder;
import com.gallarix.sdk.config.model.DeviceConfiguration;

public class DeviceConfigurationApiMethod extends BaseApiMethod<DeviceConfigurationApi.Input, VersionedObject> implements IDeviceConfigurationClientApiMethod {
    private IClientApiMethodUtil mClientApiMethodUtil;

    public DeviceConfigurationApiMethod(IClientApiMethodUtil clientApiMethodUtil, SdkGsonBuilder clientContext) {
        // No output class is passed to the base, so decoding relies on the parseResponse override
        // below, which names DeviceConfiguration itself.
        super(null, clientContext);
        this.mClientApiMethodUtil = clientApiMethodUtil;

    }

    @Override
    protected VersionedObject parseResponse(String jsonOutput) {
        return clientContext.fromJson(jsonOutput, DeviceConfiguration.class);
    }

    @Override
    public String requestFromServer(String jsonInput) {
        return mClientApiMethodUtil.invokeRequest(jsonInput, "config", AjaxHttpClient.HttpMethod2.Get);
    }

    @Override
    public Object clientSideInvoke(DeviceConfigurationApi.Input input, String serverVersion) {
        return invoke(input, serverVersion);
    }
}
