/*
 * Routes log lines from native code to the Logger installed by OnDeviceDetection, prefixing each
 * one.
 */
package com.velrino.odd;

import android.support.annotation.Keep;

public class NativeCallbacks {
    /**
     * A volatile static, so the latest setLogger call, made from any instance, is what native
     * callbacks see.
     */
    private static volatile Logger logger;

    static void setLogger(Logger newLogger) {
        logger = newLogger;
    }

    // Called from native code; levels follow Android log priorities (2 verbose .. 6 error)
    @Keep
    static void log(int level, String msg) {
        // Read once into a local so that a concurrent setLogger cannot swap the logger mid-call.
        Logger l = logger;
        if(l != null && msg != null && msg.length() != 0) {
            msg = "ON_DEVICE_NATIVE: " + msg;
            // Level 3 also goes to verbose; any level outside 2 to 6 is dropped silently.
            switch(level) {
                case 2:
                case 3:
                    l.verbose(msg);
                    break;
                case 4:
                    l.info(msg);
                    break;
                case 5:
                    l.warning(msg);
                    break;
                case 6:
                    l.error(msg);
            }

        }
    }
}
