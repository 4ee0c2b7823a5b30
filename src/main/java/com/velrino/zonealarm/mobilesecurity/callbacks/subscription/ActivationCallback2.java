package com.velrino.zonealarm.mobilesecurity.callbacks.subscription;

/**
 * Start hook, followed by int progress updates.
 */
public interface ActivationCallback2
{
    void onStart();
    void onProgress(int progress);
}
