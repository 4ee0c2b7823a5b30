package com.gallarix.core.common.features;

import g.c.b.g_2;

public final class FeatureFlagsImpl implements FeatureFlags {
    @Override
    public boolean isEnabledOrDefault(String key, boolean defaultValue) {
        g_2.b(key, "key");
        return this.isEnabled(key);
    }

    @Override
    public boolean isEnabled(String key) {
        g_2.b(key, "key");
        return g_2.a("SBME-107.root-enhancement.android", key);
    }
}
