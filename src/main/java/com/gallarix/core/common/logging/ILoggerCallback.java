package com.gallarix.core.common.logging;

/** Host's callback that receives the SDK's log lines. */
public interface ILoggerCallback {
    void info(String message);

    void warning(String message);

    void error(String message);
}
