/*
 * Public static wrappers pass an app id unchanged to two private native methods: one returns a
 * long count, the other returns nothing.
 */
package com.velrino.urlrsdk.model;

public class UrlrInspections {

    public static long urlrInspectionCount(long appId) {
        return getUrlrInspectionsCount(appId);
    }

    private static native long getUrlrInspectionsCount(long appId);

    private static native void cleanUrlrInspections(long appId);

    public static void cleanInspections(long appId) {
        cleanUrlrInspections(appId);
    }

}
