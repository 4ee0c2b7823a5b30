package com.velrino.zonealarm.mobilesecurity.callbacks;

/**
 * Permission change hooks, plus a query whether permission was requested.
 */
public interface PermissionStateListener {
    void onPermissionChanged(boolean granted);
    void onPermissionGranted();
    void onPermissionDenied();
    boolean isPermissionRequested();
}
