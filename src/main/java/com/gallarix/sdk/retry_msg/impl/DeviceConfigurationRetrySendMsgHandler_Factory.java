package com.gallarix.sdk.retry_msg.impl;

import android.content.Context;

import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.server.apis.IDeviceConfigurationClientApiMethod;
import com.gallarix.sdk.settings.SdkConfigStore;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new DeviceConfigurationRetrySendMsgHandler.
 */
public final class DeviceConfigurationRetrySendMsgHandler_Factory
        implements Factory<com.gallarix.core.retry_msg.DeviceConfigurationRetrySendMsgHandler> {
    private final Provider<Context> contextProvider;
    private final Provider<VPNSettingsProvider> vpnSettingsProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<IDeviceConfigurationClientApiMethod> deviceConfigurationClientProvider;
    private final Provider<SdkConfigStore> settingsProvider;

    public DeviceConfigurationRetrySendMsgHandler_Factory(Provider<Context> contextProvider,
                                                          Provider<VPNSettingsProvider> vpnSettingsProvider,
                                                          Provider<Utils> utilsProvider,
                                                          Provider<IDeviceConfigurationClientApiMethod> deviceConfigurationClientProvider,
                                                          Provider<SdkConfigStore> settingsProvider) {
        this.contextProvider = contextProvider;
        this.vpnSettingsProvider = vpnSettingsProvider;
        this.utilsProvider = utilsProvider;
        this.deviceConfigurationClientProvider = deviceConfigurationClientProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public com.gallarix.core.retry_msg.DeviceConfigurationRetrySendMsgHandler get() {
        return new DeviceConfigurationRetrySendMsgHandler(contextProvider.get(), vpnSettingsProvider.get(),
                utilsProvider.get(), deviceConfigurationClientProvider.get(), settingsProvider.get());
    }

    public static DeviceConfigurationRetrySendMsgHandler_Factory create(Provider<Context> contextProvider,
                                                                        Provider<VPNSettingsProvider> vpnSettingsProvider,
                                                                        Provider<Utils> utilsProvider,
                                                                        Provider<IDeviceConfigurationClientApiMethod> deviceConfigurationClientProvider,
                                                                        Provider<SdkConfigStore> settingsProvider) {
        return new DeviceConfigurationRetrySendMsgHandler_Factory(contextProvider, vpnSettingsProvider, utilsProvider,
                deviceConfigurationClientProvider, settingsProvider);
    }
}
