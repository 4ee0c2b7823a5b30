package com.gallarix.core.injection.component;

import android.content.Context;

import com.gallarix.core.components.receivers.BluetoothReceiver;

/**
 * A component injector that also fills the Bluetooth receiver.
 */
public interface BluetoothComponentInjector extends ComponentInjector {
    void inject(Context context, BluetoothReceiver receiver);
}
