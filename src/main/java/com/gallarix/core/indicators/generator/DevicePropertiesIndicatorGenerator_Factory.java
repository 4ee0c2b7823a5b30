package com.gallarix.core.indicators.generator;

import com.gallarix.core.common.preferences.DeviceSettings;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new DevicePropertiesIndicatorGenerator.
 */
public final class DevicePropertiesIndicatorGenerator_Factory implements Factory<DevicePropertiesIndicatorGenerator> {
    private final Provider<DeviceSettings> settingsProvider;

    public DevicePropertiesIndicatorGenerator_Factory(Provider<DeviceSettings> settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    @Override
    public DevicePropertiesIndicatorGenerator get() {
        return new DevicePropertiesIndicatorGenerator(settingsProvider.get());
    }

    public static DevicePropertiesIndicatorGenerator_Factory create(Provider<DeviceSettings> settingsProvider) {
        return new DevicePropertiesIndicatorGenerator_Factory(settingsProvider);
    }
}
