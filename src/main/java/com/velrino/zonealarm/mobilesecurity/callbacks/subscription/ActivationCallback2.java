package com.velrino.zonealarm.mobilesecurity.callbacks.subscription;

/**
 * Outcome of an activation: success, or an int error code.
 */
public interface ActivationCallback2
{
    void onSuccess();
    void onError(int errorCode);
}
