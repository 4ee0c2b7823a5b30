package com.gallarix.core.detection.root;

import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.root.RootDetectionHelper;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new RootDetectionHelper.
 */
public final class RootDetectionHelperFactory implements Factory<RootDetectionHelper> {
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<FeatureFlags> featureFlagsProvider;

    public RootDetectionHelperFactory(Provider<DeviceSettings> settingsProvider,
                                      Provider<FeatureFlags> featureFlagsProvider) {
        this.settingsProvider = settingsProvider;
        this.featureFlagsProvider = featureFlagsProvider;
    }

    @Override
    public RootDetectionHelper get() {
        return new RootDetectionHelper(settingsProvider.get(), featureFlagsProvider.get());
    }

    public static RootDetectionHelperFactory create(Provider<DeviceSettings> settingsProvider,
                                                    Provider<FeatureFlags> featureFlagsProvider) {
        return new RootDetectionHelperFactory(settingsProvider, featureFlagsProvider);
    }
}
