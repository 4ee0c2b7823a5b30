package com.gallarix.core.injection;

import android.telephony.TelephonyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the TelephonyManager of the component's AppComponent module.
 */
public final class TelephonyManagerFactory implements Factory<TelephonyManager> {
    private final AppComponent component;

    public TelephonyManagerFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public TelephonyManager get() {
        return provideDirect(component);
    }

    public static TelephonyManagerFactory create(AppComponent component) {
        return new TelephonyManagerFactory(component);
    }

    public static TelephonyManager provideDirect(AppComponent component) {
        return Preconditions.checkNotNull(component.telephonyManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
