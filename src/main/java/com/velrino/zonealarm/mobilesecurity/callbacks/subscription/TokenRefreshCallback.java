/*
 * Reports whether a token refresh succeeded or failed, without data.
 */
package com.velrino.zonealarm.mobilesecurity.callbacks.subscription;

public interface TokenRefreshCallback {
    void onRefreshed();
    void onRefreshFailed();
}
