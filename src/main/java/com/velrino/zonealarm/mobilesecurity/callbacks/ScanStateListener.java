/*
 * Notified with a Context when scanning moves to the foreground or background.
 */
package com.velrino.zonealarm.mobilesecurity.callbacks;

import android.content.Context;

public interface ScanStateListener
{
    public void onForeground(Context context);
    public void onBackground(Context context);
}
