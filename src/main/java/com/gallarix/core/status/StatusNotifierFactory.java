package com.gallarix.core.status;

import dagger.internal.Factory;

/**
 * Each get() builds a new StatusNotifier.
 */
public final class StatusNotifierFactory implements Factory<StatusNotifier> {
    public StatusNotifierFactory() {
    }

    @Override
    public StatusNotifier get() {
        return new StatusNotifier();
    }

    public static StatusNotifierFactory create() {
        return new StatusNotifierFactory();
    }
}
