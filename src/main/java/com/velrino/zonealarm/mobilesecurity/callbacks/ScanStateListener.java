package com.velrino.zonealarm.mobilesecurity.callbacks;

import android.content.Context;

/**
 * Notified with a Context when a scan starts or stops.
 */
public interface ScanStateListener
{
    public void onScanStop(Context context);
    public void onScanStart(Context context);
}
