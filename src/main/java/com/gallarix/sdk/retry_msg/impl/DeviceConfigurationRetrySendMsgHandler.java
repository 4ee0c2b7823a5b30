package com.gallarix.sdk.retry_msg.impl;

import android.content.Context;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.server.apis.IDeviceConfigurationClientApiMethod;
import com.gallarix.core.shared.apis.DeviceConfigurationApi;
import com.gallarix.sdk.config.model.DeviceConfiguration;
import com.gallarix.sdk.settings.SdkConfigStore;

/**
 * Handles DEVICE_CONFIGURATION messages: fetches the device configuration from the SDK gateway and
 * stores it. A failed call leaves the message for the next run of the queue.
 */
public final class DeviceConfigurationRetrySendMsgHandler
        implements com.gallarix.core.retry_msg.DeviceConfigurationRetrySendMsgHandler {
    private final Context context;
    private final VPNSettingsProvider vpnSettingsProvider;
    private final Utils utils;
    private final IDeviceConfigurationClientApiMethod deviceConfigurationClient;
    private final SdkConfigStore settings;

    public DeviceConfigurationRetrySendMsgHandler(Context context, VPNSettingsProvider vpnSettingsProvider, Utils utils,
                                                  IDeviceConfigurationClientApiMethod deviceConfigurationClient,
                                                  SdkConfigStore settings) {
        this.context = context;
        this.vpnSettingsProvider = vpnSettingsProvider;
        this.utils = utils;
        this.deviceConfigurationClient = deviceConfigurationClient;
        this.settings = settings;
    }

    @Override
    public boolean handleMsg(RetryMsg retryMsg) {
        DeviceConfiguration configuration = (DeviceConfiguration) deviceConfigurationClient.clientSideInvoke(
                new DeviceConfigurationApi.Input(utils.getHashedDeviceId()), settings.getServerVersion());
        if (configuration == null) {
            LogFacade.logWarning("No device configuration received");
            return false;
        }
        settings.applyConfiguration(configuration);
        return true;
    }
}
