/*
 * Java front for a native logging layer: level constants, one-time setup, file logging toggles and
 * per-topic switches all pass into native methods. The set of valid topic names is fetched once
 * from native code when the class loads, then frozen. Every topic call is checked against that
 * set, so unknown names are silently ignored. Init passes the directory from
 * UrlReputationSdk.getLogDir to native code and then runs native init, and later Init calls return
 * at once.
 */
package com.velrino.vpnsdk.log;

import android.content.Context;
import android.support.annotation.Keep;

import com.velrino.urlrsdk.UrlReputationSdk;
import com.velrino.vpnsdk.interfaces.LogListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public class LogController {
    /**
     * Log levels ordered from 1 for errors up to 5 for verbose output.
     */
    public static final int LogLevelError = 1;
    public static final int LogLevelWarning = 2;
    public static final int LogLevelInfo = 3;
    public static final int LogLevelDebug = 4;
    public static final int LogLevelVerbose = 5;
    /**
     * Guarded by the class lock in Init so native setup runs at most once.
     */
    private static boolean initCalled = false;
    /**
     * Read-only snapshot of the topic names known to native code, filled by the static block;
     * because a native method runs there, the native library must be loaded before this class is
     * first used.
     */
    private static final List<String> _logTopics;

    static {
        // Wrapping makes the list handed out by getLogTopics read-only for callers.
        _logTopics = Collections.unmodifiableList(getLogTopicsNative());
    }

    /**
     * Init Log
     */
    public static void Init(final Context context) {
        // The class-level lock makes the check and set of initCalled one step, so two concurrent
        // callers cannot both reach native init.
        synchronized (LogController.class) {
            if (initCalled) //init called once
                return;
            initCalled = true;

            // setLogDir runs before init, so the directory is already set when native init
            // executes.
            String logsDir = UrlReputationSdk.getLogDir(context);
            setLogDir(logsDir);
            init();
        }
    }

    /**
     * Set/Unset log to file
     */
    public static void setFileLoggerEnable(boolean enable) {
        setFileLoggerEnableNative(enable);
    }

    /**
     * Get Logs folder
     */
    public static String getLogDir(final Context context) {
        return UrlReputationSdk.getLogDir(context);
    }

    /**
     * get all available topics
     */
    public static List<String> getLogTopics() {
        return _logTopics;
    }

    /**
     * @param topic - enable log topic
     */
    public static void enableTopic(String topic) {
        // Names not in the native topic list are dropped without error or log output.
        if (_logTopics.contains(topic))
            enableTopicNative(topic);
    }

    /**
     * @param topics - enable log topics
     */
    public static void enableTopics(List<String> topics) {
        // Each name goes through enableTopic, so an unknown name is skipped instead of failing the
        // whole call.
        for (String s : topics) {
            enableTopic(s);
        }
    }

    /**
     * @param topic - disable log topic
     */
    public static void disableTopic(String topic) {
        if (_logTopics.contains(topic))
            disableTopicNative(topic);
    }

    /**
     * @param topics - disable log topics
     */
    public static void disableTopics(List<String> topics) {
        // Same per-name filtering as disableTopic; an empty list does nothing.
        for (String s : topics) {
            disableTopic(s);
        }
    }

    /**
     * return list of enabled topics
     */
    public static List<String> getEnabledTopics() {
        // Builds a new mutable list by asking native code about each known topic, keeping the
        // order of the topic list.
        ArrayList<String> enabledTopics = new ArrayList<>();
        for (String s : _logTopics) {
            if (isTopicEnabledNative(s))
                enabledTopics.add(s);
        }
        return enabledTopics;
    }

    /**
     * queries whether a known topic is enabled; the result is not returned
     */
    public static void isTopicEnabled(String topic) {
        if (_logTopics.contains(topic))
            isTopicEnabledNative(topic);
    }

    public static native void setLogLevel(int sdkLogLevel);

    public static native int getLogLevel();

    public static native void setFileLogLevel(int fileLogLevel);

    public static native void logToFile(int level, String s);

    public static native void setLogListener(LogListener logListener);

    public static native int getProcessFromUPDPort(int port);

    public static native void setBroadcastIPs(int[] addrs);

    public static native String getLogHash(String username);

    private static native void init();

    /**
     * Called only from the static block; its result is wrapped once and cached.
     */
    private static native ArrayList<String> getLogTopicsNative();

    private static native void setLogDir(String logDir);

    private static native void enableTopicNative(String topic);

    private static native void disableTopicNative(String topic);

    private static native boolean isTopicEnabledNative(String topic);

    private static native void setFileLoggerEnableNative(boolean enable);
}
