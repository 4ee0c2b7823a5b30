package com.velrino.zonealarm.mobilesecurity.callbacks;

/**
 * Receives whether the current network is behind a captive portal.
 */
public interface CaptiveCheckCallback {
    void onResult(Boolean captivePortal);
}
