package com.gallarix.core.indicators.generator;

import dagger.internal.Factory;

/**
 * Each get() builds a new InstallationSourceIndicatorGenerator.
 */
public final class InstallationSourceIndicatorGenerator_Factory implements Factory<InstallationSourceIndicatorGenerator> {
    public InstallationSourceIndicatorGenerator_Factory() {
    }

    @Override
    public InstallationSourceIndicatorGenerator get() {
        return new InstallationSourceIndicatorGenerator();
    }

    public static InstallationSourceIndicatorGenerator_Factory create() {
        return new InstallationSourceIndicatorGenerator_Factory();
    }
}
