package com.gallarix.core.db;

import android.content.Context;

import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.common.utils.ITrackerUtils;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new DatabaseHolder; it is handed the two providers themselves.
 */
public final class DatabaseHolderFactory implements Factory<DatabaseHolder> {
    private final Provider<Context> contextProvider;
    private final Provider<ITrackerUtils> trackerUtilsProvider;
    private final Provider<FeatureFlags> featureFlagsProvider;

    public DatabaseHolderFactory(Provider<Context> contextProvider,
                                 Provider<ITrackerUtils> trackerUtilsProvider,
                                 Provider<FeatureFlags> featureFlagsProvider) {
        this.contextProvider = contextProvider;
        this.trackerUtilsProvider = trackerUtilsProvider;
        this.featureFlagsProvider = featureFlagsProvider;
    }

    @Override
    public DatabaseHolder get() {
        return new DatabaseHolder(contextProvider.get(), trackerUtilsProvider, featureFlagsProvider);
    }

    public static DatabaseHolderFactory create(Provider<Context> contextProvider,
                                               Provider<ITrackerUtils> trackerUtilsProvider,
                                               Provider<FeatureFlags> featureFlagsProvider) {
        return new DatabaseHolderFactory(contextProvider, trackerUtilsProvider, featureFlagsProvider);
    }
}
