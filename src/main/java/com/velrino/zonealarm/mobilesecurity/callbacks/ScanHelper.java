package com.velrino.zonealarm.mobilesecurity.callbacks;

/**
 * Single hook that runs a scan when called.
 */
public interface ScanHelper {
    void runScan();
}
