/*
 * Uncaught-exception handler that writes the throwable's full stack trace to the app log file. It
 * then passes the exception on to whatever handler was the default when this one was constructed.
 */
package com.velrino.zonealarm.mobilesecurity.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Captures the default handler at construction time, so it must be created before it is
     * installed as the new default.
     */
    public CrashLogHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {

        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        t.printStackTrace(printWriter);
        final String stacktrace = result.toString();
        printWriter.close();
        // Nothing is written unless AppLogger was initialized and is enabled.
        AppLogger.appendToLogFile("uncaughtException::thrown: " + stacktrace);

        defaultHandler.uncaughtException(thread, t);
        thread.getThreadGroup().destroy();
    }
}
