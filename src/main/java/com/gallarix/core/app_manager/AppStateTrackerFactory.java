package com.gallarix.core.app_manager;

import dagger.internal.Factory;

/**
 * Each get() builds a new AppStateTracker, the component's bulk-mode listener.
 */
public final class AppStateTrackerFactory implements Factory<BulkModeListener> {
    public AppStateTrackerFactory() {
    }

    @Override
    public BulkModeListener get() {
        return new AppStateTracker();
    }

    public static AppStateTrackerFactory create() {
        return new AppStateTrackerFactory();
    }
}
