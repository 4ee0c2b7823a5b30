package com.velrino.vpnsdk.utils;

/**
 * Native crash reporting of the service process (part of the native library urlr-lib): dumps are
 * written as <id>.dmp into dumpDir, where CrashDumpSender picks them up.
 */
public class CrashLogUtils {
    public static native void initGoogleBreakpad(String dumpDir);
}
