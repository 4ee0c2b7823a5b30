/*
 * Static logging facade that forwards messages to one shared LogBackend. Null messages become an
 * empty string, and nothing happens until setBackend has supplied a backend. The varargs helpers
 * join their arguments with single spaces before logging. Verbose output goes out at debug level,
 * and only when isLoggingEnabled allows it. Instances implement ILogServices by delegating to the
 * same static methods.
 */
package com.gallarix.core.common.logging;

import android.content.Context;

import java.io.File;

public class LogFacade implements ILogServices {
    /**
     * Shared by all static and instance methods. While it is null, every log call returns silently
     * and setLogCallback has no effect.
     */
    private static LogBackend backend;

    /**
     * Only builds the path under the app's internal files directory; the directory itself is not
     * created here.
     */
    public static File getLogDirectory(Context context) {
        File rootDir = context.getFilesDir();
        File dir = new File(rootDir, "sbm_sdk_logs");
        return dir;
    }

    public static void logInfo(String message) {
        if (backend != null) {
            backend.info(message != null ? message : "");
        }
    }

    /** Joins the parts with spaces, like logVerbose, and logs the line at info level. */
    public static void logInfo(Object... data) {
        // A null or empty array logs nothing. Null elements are appended as the text null, e.g.
        // ("a", null, 3) gives "a null 3".
        if (data != null && data.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (Object o : data) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(o);
            }
            logInfo(sb.toString());
        }
    }

    public static void logDebug(String message) {
        if (backend != null) {
            backend.debug(message != null ? message : "");
        }
    }

    public static void logError(String message, Throwable t) {
        if (backend != null) {
            backend.errorWithThrowable(message != null ? message : "", t);
        }
    }

    /**
     * Verbose lines are written through the backend's debug method, so they appear at debug level.
     */
    private static void emitVerbose(String message) {
        if (backend != null) {
            backend.debug(message != null ? message : "");
        }
    }

    public static void logVerbose(Object... data) {
        // The enabled check comes before any joining, so disabled verbose logging costs no string
        // building.
        if (!isLoggingEnabled()) {
            return;
        }

        if (data != null && data.length > 0) {
            StringBuilder sb = new StringBuilder();

            for (Object o : data) {
                if (sb.length() > 0) {
                    sb.append(" "); // add whitespaces when needed
                }

                sb.append(o);
            }

            emitVerbose(sb.toString());
        }
    }

    public static void logWarning(String message) {
        if (backend != null) {
            backend.warning(message != null ? message : "");
        }
    }

    public static void logWarningWithThrowable(String message, Throwable t) {
        if (backend != null) {
            backend.warningWithThrowable(message != null ? message : "", t);
        }
    }

    public static boolean isLoggingEnabled() {
        return false;
    }

    public static void setBackend(LogBackend backend) {
        LogFacade.backend = backend;
    }

    /**
     * A callback passed before setBackend is dropped rather than kept for later, so call this
     * after the backend is set.
     */
    public static void setLogCallback(boolean active, ILoggerCallback callback) {
        if (backend != null) {
            backend.configure(active, callback);
        }
    }

    // ILogServices interface
    @Override
    public void v(Object... data) {
        // Each interface method forwards to its static counterpart, so every LogFacade instance
        // writes through the same shared backend.
        logVerbose(data);
    }

    @Override
    public void i(String message) {
        logInfo(message);
    }


    @Override
    public void w(String message) {
        logWarning(message);
    }

    @Override
    public void w(String message, Throwable e) {
        logWarningWithThrowable(message, e);
    }

    @Override
    public void e(String message, Throwable e) {
        logError(message, e);
    }
}
