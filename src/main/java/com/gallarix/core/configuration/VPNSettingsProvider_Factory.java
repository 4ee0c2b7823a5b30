package com.gallarix.core.configuration;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.nativeapi.NativeApi;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new VPNSettingsProvider.
 */
public final class VPNSettingsProvider_Factory implements Factory<VPNSettingsProvider> {
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<NativeApi> nativeApiProvider;

    public VPNSettingsProvider_Factory(Provider<DeviceSettings> settingsProvider,
                                       Provider<NativeApi> nativeApiProvider) {
        this.settingsProvider = settingsProvider;
        this.nativeApiProvider = nativeApiProvider;
    }

    @Override
    public VPNSettingsProvider get() {
        return new VPNSettingsProvider(settingsProvider.get(), nativeApiProvider.get());
    }

    public static VPNSettingsProvider_Factory create(Provider<DeviceSettings> settingsProvider,
                                                     Provider<NativeApi> nativeApiProvider) {
        return new VPNSettingsProvider_Factory(settingsProvider, nativeApiProvider);
    }
}
