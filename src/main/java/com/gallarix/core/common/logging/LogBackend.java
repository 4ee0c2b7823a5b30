package com.gallarix.core.common.logging;

/** Sink of LogFacade's calls (the SDK sets one, e.g. an Android log writer). */
public interface LogBackend {
    void info(String message);

    void debug(String message);

    void error(String message);

    void errorWithThrowable(String message, Throwable t);

    void warning(String message);

    void warningWithThrowable(String message, Throwable t);

    void configure(boolean verbose, ILoggerCallback callback);
}
