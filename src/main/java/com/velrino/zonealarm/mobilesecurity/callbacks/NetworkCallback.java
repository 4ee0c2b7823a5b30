/*
 * Reports a single result: whether the device is connected.
 */
package com.velrino.zonealarm.mobilesecurity.callbacks;

public interface NetworkCallback {
    void onResult(boolean connected);
}
