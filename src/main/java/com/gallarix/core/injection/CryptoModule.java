package com.gallarix.core.injection;

import android.telephony.TelephonyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the TelephonyManager of the component's AppComponent module.
 */
public final class CryptoModule implements Factory<TelephonyManager> {
    private final AppComponent component;

    public CryptoModule(AppComponent component) {
        this.component = component;
    }

    @Override
    public TelephonyManager get() {
        return provideDirect(component);
    }

    public static CryptoModule create(AppComponent component) {
        return new CryptoModule(component);
    }

    public static TelephonyManager provideDirect(AppComponent component) {
        return Preconditions.checkNotNull(component.telephonyManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
