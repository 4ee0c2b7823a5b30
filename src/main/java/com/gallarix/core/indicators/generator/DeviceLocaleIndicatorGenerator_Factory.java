package com.gallarix.core.indicators.generator;

import com.gallarix.core.common.utils.LocalizationUtils;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new DeviceLocaleIndicatorGenerator.
 */
public final class DeviceLocaleIndicatorGenerator_Factory implements Factory<DeviceLocaleIndicatorGenerator> {
    private final Provider<LocalizationUtils> localizationUtilsProvider;

    public DeviceLocaleIndicatorGenerator_Factory(Provider<LocalizationUtils> localizationUtilsProvider) {
        this.localizationUtilsProvider = localizationUtilsProvider;
    }

    @Override
    public DeviceLocaleIndicatorGenerator get() {
        return new DeviceLocaleIndicatorGenerator(localizationUtilsProvider.get());
    }

    public static DeviceLocaleIndicatorGenerator_Factory create(Provider<LocalizationUtils> localizationUtilsProvider) {
        return new DeviceLocaleIndicatorGenerator_Factory(localizationUtilsProvider);
    }
}
