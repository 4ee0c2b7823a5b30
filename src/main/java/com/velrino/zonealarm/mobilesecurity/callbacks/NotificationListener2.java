package com.velrino.zonealarm.mobilesecurity.callbacks;

import android.content.Context;

import java.io.Serializable;

/**
 * Told when a scheduled notification has been shown. Implementations are Serializable, so any fields they hold must be serializable too.
 */
public interface NotificationListener2 extends Serializable
{
    void sendTrialReminder(Context context);
}
