package com.gallarix.core.components.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.injection.Injector;

/**
 * Watches Bluetooth for the BlueBorne pattern: a device connecting after the Bluetooth service has
 * crashed (seen by the crash dialog detector) marks the connection suspicious; Bluetooth being
 * turned off resets that.
 */
public class BluetoothReceiver extends BroadcastReceiver {

    DeviceSettings settings;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        // Before the SDK client exists in this process there is nothing to inject from.
        try {
            Injector.inject(context, this);
        } catch (Exception e) {
            LogFacade.logError("BluetoothReceiver: not injected", e);
            return;
        }
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
            settings.setBluetoothReset(true);
            settings.setBluetoothConnectionSuspicious(false);
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) && settings.shouldCheckBluetoothPairing()
                && settings.getLastBluetoothCrashDialogTimestamp() > 0) {
            LogFacade.logWarning("Bluetooth connection after a Bluetooth crash");
            settings.setBluetoothReset(false);
            settings.setBluetoothConnectionSuspicious(true);
        }
    }
}
