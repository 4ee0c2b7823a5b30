/*
 * Called when a scan finishes, with an int result code.
 */
package com.velrino.zonealarm.mobilesecurity.callbacks;

public interface ScanCallback
{
    void onScanFinished(int scanResult);
}
