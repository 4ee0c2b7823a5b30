package com.gallarix.core.common.flags;

import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.common.features.FeatureFlagsImpl;

import dagger.internal.Factory;

/**
 * Each get() builds a new FeatureFlagsImpl, the implementation of FeatureFlags.
 */
public final class FeatureFlagsFactory implements Factory<FeatureFlags> {
    public FeatureFlagsFactory() {
    }

    @Override
    public FeatureFlags get() {
        return new FeatureFlagsImpl();
    }

    public static FeatureFlagsFactory create() {
        return new FeatureFlagsFactory();
    }
}
