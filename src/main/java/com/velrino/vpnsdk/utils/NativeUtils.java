/*
 * Declares two static native methods that have no Java bodies.
 */
package com.velrino.vpnsdk.utils;

public class NativeUtils {

    public static native void crashTestCommon();
    public static native void crashTestMainLib();

}
