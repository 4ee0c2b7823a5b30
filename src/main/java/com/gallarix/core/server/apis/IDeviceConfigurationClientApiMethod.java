package com.gallarix.core.server.apis;

import com.gallarix.core.shared.apis.DeviceConfigurationApi;

/**
 * Fetches this device's configuration from the server.
 */
public interface IDeviceConfigurationClientApiMethod {
    Object clientSideInvoke(DeviceConfigurationApi.Input input, String serverVersion);
}
