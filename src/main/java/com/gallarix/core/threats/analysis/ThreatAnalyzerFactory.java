package com.gallarix.core.threats.analysis;

import com.gallarix.core.threats.notifications.ThreatStatusNotifier;

import dagger.internal.Factory;

/**
 * Each get() builds a new ThreatStatusNotifier.
 */
public final class ThreatAnalyzerFactory implements Factory<ThreatStatusNotifier> {
    public ThreatAnalyzerFactory() {
    }

    @Override
    public ThreatStatusNotifier get() {
        return new ThreatStatusNotifier();
    }

    public static ThreatAnalyzerFactory create() {
        return new ThreatAnalyzerFactory();
    }
}
