/*
 * Logs messages to an optional ILoggerCallback and a log4j Logger, but only once setup has marked
 * the logger enabled. Setup runs at construction and again on each configure call: it reconfigures
 * log4j, adding the Logcat appender only when verbose, and enables logging when verbose is on or a
 * callback exists. A new instance starts with verbose false and no callback, so it drops every
 * message until configure supplies one of them. Messages are prefixed with the caller tag, and the
 * throwable variants append the stack trace first.
 */
package com.gallarix.sdk.logging;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import android.util.Log;

import com.gallarix.core.common.logging.ILoggerCallback;
import com.gallarix.core.common.logging.LogBackend;
import com.gallarix.core.common.logging.LogTagFormatter;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AndroidLogger implements LogBackend {

    private String tag;
    private boolean enabled;
    private ILoggerCallback callback;
    private boolean verbose;
    private Logger logger;


    public AndroidLogger(String tag) {
        this.tag = tag;

        init();
    }

    private void init() {
        Log.i(this.tag, "Started");
        setupLogger(this.tag);
    }

    private void setupLogger(String tag) {
        logger = Logger.getLogger(tag);

        LogConfigurator logConfig = new LogConfigurator();
        logConfig.setUseLogCatAppender(isVerbose());
        logConfig.setUseFileAppender(false);
        logConfig.setRootLevel(Level.DEBUG);
        logConfig.setLevel("org.apache", Level.ERROR);
        logConfig.configure();

        // Computed only during setup, so a changed verbose flag or callback takes effect only
        // because configure runs init again; for example, configure(false, null) leaves enabled
        // false.
        this.enabled = isVerbose() || callback != null;
    }

    public boolean isVerbose() {
        return verbose;
    }

    @Override
    public void configure(boolean verbose, ILoggerCallback callback) {
        this.verbose = verbose;
        this.callback = callback;

        init();
    }

    @Override
    public void warning(String message) {
        if (!enabled) {
            return;
        }

        message = LogTagFormatter.prefixWithCallerTag(message);

        if (callback != null) {
            callback.warning(message);
        }

        logger.warn(message);
    }

    @Override
    public void warningWithThrowable(String message, Throwable t) {
        if (!enabled || (callback == null && !isVerbose())) {
            return; //no callback and not verbose => skip
        }

        message = formatMessage(message, t);
        warning(message);
    }

    @Override
    public void info(String message) {
        if (!enabled) {
            return;
        }

        message = LogTagFormatter.prefixWithCallerTag(message);

        if (callback != null) {
            callback.info(message);
        }

        logger.info(message);
    }

    /**
     * Debug messages are dropped whatever the verbose flag or callback.
     */
    @Override
    public void debug(String message) {
    }

    @Override
    public void error(String message) {
        if (!enabled) {
            return;
        }

        message = LogTagFormatter.prefixWithCallerTag(message);

        if (callback != null) {
            callback.error(message);
        }

        logger.error(message);
    }

    @Override
    public void errorWithThrowable(String message, Throwable t) {
        if (!enabled || (callback == null && !isVerbose())) {
            return; //no callback and not verbose => skip
        }

        message = formatMessage(message, t);
        error(message);
    }

    private String formatMessage(String message, Throwable t) {
        // With a throwable the result is "message : <stack trace>"; a null t returns message
        // unchanged. The caller then passes the text to warning or error, which adds the
        // caller-tag prefix.
        message = t != null ? String.format("%s : %s", message, ExceptionUtils.getStackTrace(t)) : message;
        return message;
    }


}
