package com.gallarix.core.injection;

import android.telephony.TelephonyManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the TelephonyManager of the component's CoreModule.
 */
public final class TelephonyManagerFactory implements Factory<TelephonyManager> {
    private final CoreModule component;

    public TelephonyManagerFactory(CoreModule component) {
        this.component = component;
    }

    @Override
    public TelephonyManager get() {
        return provideDirect(component);
    }

    public static TelephonyManagerFactory create(CoreModule component) {
        return new TelephonyManagerFactory(component);
    }

    public static TelephonyManager provideDirect(CoreModule component) {
        return Preconditions.checkNotNull(component.telephonyManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
