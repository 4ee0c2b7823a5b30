/*
 * Dagger factory whose get and create each return a new LogFacade. Only the factory itself is a
 * shared singleton.
 */
package com.gallarix.core.common.logging;

import dagger.internal.Factory;

public final class LoggerFactory implements Factory<LogFacade> {

    private static final LoggerFactory INSTANCE = new LoggerFactory();

    @Override
    public LogFacade get() {
        return create();
    }

    public LogFacade create() {
        return new LogFacade();
    }

    public static LoggerFactory getInstance() {
        return INSTANCE;
    }
}
