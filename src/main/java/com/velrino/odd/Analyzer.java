/*
 * Wraps one native analysis session. The constructor opens it for an APK and a library path,
 * analyze runs the requested checks into a JSON builder, and close frees the native side.
 */
package com.velrino.odd;

import android.support.annotation.Keep;

import java.util.Set;

class Analyzer {
    /**
     * Opaque value from native init, passed back unchanged to run and destroy.
     */
    private final long nativeHandle;
    private volatile boolean destroyed;

    Analyzer(String apk, String libPath) {
        this.nativeHandle = this.init(apk, libPath);
        this.destroyed = false;
    }

    /**
     * The synchronized check keeps destroy from running twice. The finally block marks the session
     * destroyed even when destroy throws.
     */
    synchronized void close() {
        if(this.destroyed) {
            return;
        }

        try {
            this.destroy(this.nativeHandle);
        } finally {
            this.destroyed = true;
        }

    }

    boolean analyze(Set<String> reqs, StringBuilder jsonResults) {
        return this.run(this.nativeHandle, reqs, jsonResults);
    }

    @Keep
    private native long init(String apk, String libPath);

    @Keep
    private native boolean run(long handle, Set<String> reqs, StringBuilder jsonResults);

    @Keep
    private native void destroy(long handle);
}
