package com.gallarix.core.common.features;

import kotlin.jvm.internal.Intrinsics;

public final class FeatureFlagsImpl implements FeatureFlags {
    @Override
    public boolean isEnabledOrDefault(String key, boolean defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this.isEnabled(key) || defaultValue;
    }

    @Override
    public boolean isEnabled(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return Intrinsics.areEqual("SBME-107.root-enhancement.android", key);
    }
}
