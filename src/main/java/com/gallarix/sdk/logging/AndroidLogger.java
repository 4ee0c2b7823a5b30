package com.gallarix.sdk.logging;

import a.a.a.a.a.b_2;

import android.util.Log;

import com.gallarix.core.common.logging.ILoggerCallback;
import com.gallarix.core.common.logging.LogBackend;
import com.gallarix.core.common.logging.LogTagFormatter;

import org.a.a.c.b.a_2;
import org.a.b.j_2;
import org.a.b.l;

/**
 * LogBackend that writes through logger and, when a callback is set, forwards each warning, info
 * and error to it first.
 */
public class AndroidLogger implements LogBackend {

    private String tag;
    private boolean enabled;
    private ILoggerCallback callback;
    private boolean verbose;
    private l logger;


    /**
     * init() runs with verbose false and callback null, so enabled stays false and every message
     * is dropped until configure is called.
     */
    public AndroidLogger(String tag) {
        this.tag = tag;

        init();
    }

    private void init() {
        Log.i(this.tag, "Started");
        setupLogger(this.tag);
    }

    private void setupLogger(String tag) {
        logger = l.a(tag);

        b_2 logConfig = new b_2();
        logConfig.b(isVerbose());
        logConfig.a(false);
        logConfig.a(j_2.f);
        logConfig.a("org.apache", j_2.c);
        logConfig.a();

        // Must be computed after verbose and callback are set, which is why configure assigns both
        // before calling init().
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

        logger.c(message);
    }

    @Override
    public void warningWithThrowable(String message, Throwable t) {
        if (!enabled || (callback == null && !isVerbose())) {
            return; //no callback and not verbose => skip
        }

        // The throwable text is appended before warning() adds the caller tag prefix, so the tag
        // goes in front of the combined text.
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

        logger.b(message);
    }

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

        logger.a((Object) message);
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
        // A null throwable leaves the message unchanged.
        message = t != null ? String.format("%s : %s", message, a_2.a(t)) : message;
        return message;
    }


}
