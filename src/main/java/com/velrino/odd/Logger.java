/*
 * Logging sink with verbose, info, warning and error levels, shared by Java and native messages.
 */
package com.velrino.odd;

public interface Logger {
    void verbose(String message);

    void error(String message);

    void error(String message, Throwable error);

    void info(String message);

    void warning(String message);
}
