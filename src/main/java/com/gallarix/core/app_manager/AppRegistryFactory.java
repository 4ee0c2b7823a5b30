package com.gallarix.core.app_manager;

import com.gallarix.core.common.preferences.DeviceSettings;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new AppRegistry.
 */
public final class AppRegistryFactory implements Factory<AppRegistry> {
    private final Provider<DeviceSettings> settingsProvider;

    public AppRegistryFactory(Provider<DeviceSettings> settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    @Override
    public AppRegistry get() {
        return new AppRegistry(settingsProvider.get());
    }

    public static AppRegistryFactory create(Provider<DeviceSettings> settingsProvider) {
        return new AppRegistryFactory(settingsProvider);
    }
}
