package com.gallarix.core.common.features;

public interface FeatureFlags {
    /**
     * Constant shared by every implementation. The private constructor makes instance the only
     * Holder.
     */
    FeatureFlags.Holder Holder = com.gallarix.core.common.features.FeatureFlags.Holder.instance;

    boolean isEnabled(String key);

    boolean isEnabledOrDefault(String key, boolean defaultValue);

    final class Holder {
        private Holder() {
        }

        static final FeatureFlags.Holder instance = new FeatureFlags.Holder();
    }
}
