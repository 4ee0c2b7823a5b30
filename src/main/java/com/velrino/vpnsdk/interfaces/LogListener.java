/*
 * Receives log lines as a numeric level and a message string.
 */
package com.velrino.vpnsdk.interfaces;

import android.support.annotation.Keep;

@Keep
public interface LogListener {
    void onLog(int level, String message);
}
