/*
 * Single result hook receiving a Boolean, which may be null.
 */
package com.velrino.zonealarm.mobilesecurity.callbacks.subscription;

public interface ActivationCallback {
    void onResult(Boolean readStorePermission);
}
