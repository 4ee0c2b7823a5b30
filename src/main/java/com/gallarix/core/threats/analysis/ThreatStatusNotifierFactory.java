package com.gallarix.core.threats.analysis;

import com.gallarix.core.threats.notifications.ThreatStatusNotifier;

import dagger.internal.Factory;

/**
 * Each get() builds a new ThreatStatusNotifier.
 */
public final class ThreatStatusNotifierFactory implements Factory<ThreatStatusNotifier> {
    public ThreatStatusNotifierFactory() {
    }

    @Override
    public ThreatStatusNotifier get() {
        return new ThreatStatusNotifier();
    }

    public static ThreatStatusNotifierFactory create() {
        return new ThreatStatusNotifierFactory();
    }
}
