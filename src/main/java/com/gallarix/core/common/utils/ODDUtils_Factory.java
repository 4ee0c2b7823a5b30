package com.gallarix.core.common.utils;

import android.content.Context;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.indicators.IndicatorListBuilder;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new ODDUtils.
 */
public final class ODDUtils_Factory implements Factory<ODDUtils> {
    private final Provider<Context> contextProvider;
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<ITrackerUtils> trackerUtilsProvider;
    private final Provider<IndicatorListBuilder> indicatorsProvider;

    public ODDUtils_Factory(Provider<Context> contextProvider,
                            Provider<DeviceSettings> settingsProvider,
                            Provider<ITrackerUtils> trackerUtilsProvider,
                            Provider<IndicatorListBuilder> indicatorsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.trackerUtilsProvider = trackerUtilsProvider;
        this.indicatorsProvider = indicatorsProvider;
    }

    @Override
    public ODDUtils get() {
        return new ODDUtils(contextProvider.get(), settingsProvider.get(), trackerUtilsProvider.get(),
                indicatorsProvider.get());
    }

    public static ODDUtils_Factory create(Provider<Context> contextProvider,
                                          Provider<DeviceSettings> settingsProvider,
                                          Provider<ITrackerUtils> trackerUtilsProvider,
                                          Provider<IndicatorListBuilder> indicatorsProvider) {
        return new ODDUtils_Factory(contextProvider, settingsProvider, trackerUtilsProvider,
                indicatorsProvider);
    }
}
