package com.gallarix.core.common.utils;

/**
 * The version of an app as the SDK reports it: its version name and code together.
 */
public final class ClientVersionUtil {

    private ClientVersionUtil() {
    }

    public static String formatClientVersion(String versionName, int versionCode) {
        return versionName + "-" + versionCode;
    }
}
