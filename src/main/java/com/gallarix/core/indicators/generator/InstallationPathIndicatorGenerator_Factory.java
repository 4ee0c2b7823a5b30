package com.gallarix.core.indicators.generator;

import dagger.internal.Factory;

/**
 * Each get() builds a new InstallationPathIndicatorGenerator.
 */
public final class InstallationPathIndicatorGenerator_Factory implements Factory<InstallationPathIndicatorGenerator> {
    public InstallationPathIndicatorGenerator_Factory() {
    }

    @Override
    public InstallationPathIndicatorGenerator get() {
        return new InstallationPathIndicatorGenerator();
    }

    public static InstallationPathIndicatorGenerator_Factory create() {
        return new InstallationPathIndicatorGenerator_Factory();
    }
}
