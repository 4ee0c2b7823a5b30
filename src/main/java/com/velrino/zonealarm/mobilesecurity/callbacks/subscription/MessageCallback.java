package com.velrino.zonealarm.mobilesecurity.callbacks.subscription;

/**
 * Message hook with a flag telling whether the error came from the server, plus a completion hook.
 */
public interface MessageCallback
{
    void showMessage(String message, boolean isErrorFromServer);
    void onComplete();
}
