package com.velrino.zonealarm.mobilesecurity.callbacks.subscription;

/**
 * Message hook with a go-to-premium flag, plus a no-argument variant.
 */
public interface MessageCallback
{
    void onMessage(String message, boolean goToPremium);
    void onMessage();
}
