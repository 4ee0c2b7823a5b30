/*
 * Single hook that receives an error description as a String.
 */
package com.velrino.zonealarm.mobilesecurity.callbacks.subscription;

public interface ErrorCallback {
    void onError(String error);
}
