package com.gallarix.core.components.jobs.handlers.logs;

import com.gallarix.core.components.logsupload.UriObserverManager;

import dagger.internal.Factory;

/**
 * Each get() builds a new UriObserverManager.
 */
public final class UriObserverManagerFactory implements Factory<UriObserverManager> {
    public UriObserverManagerFactory() {
    }

    @Override
    public UriObserverManager get() {
        return new UriObserverManager();
    }

    public static UriObserverManagerFactory create() {
        return new UriObserverManagerFactory();
    }
}
