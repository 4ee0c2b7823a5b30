package com.gallarix.core.common.logging;

import dagger.internal.Factory;

/**
 * Each get() builds a new LogCatCollector.
 */
public final class LogCatCollectorFactory implements Factory<LogCatCollector> {
    public LogCatCollectorFactory() {
    }

    @Override
    public LogCatCollector get() {
        return new LogCatCollector();
    }

    public static LogCatCollectorFactory create() {
        return new LogCatCollectorFactory();
    }
}
