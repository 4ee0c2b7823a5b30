package com.gallarix.core.injection;

import android.net.wifi.WifiManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the WifiManager of the component's CoreModule.
 */
public final class WifiManagerFactory implements Factory<WifiManager> {
    private final CoreModule component;

    public WifiManagerFactory(CoreModule component) {
        this.component = component;
    }

    @Override
    public WifiManager get() {
        return provideDirect(component);
    }

    public static WifiManagerFactory create(CoreModule component) {
        return new WifiManagerFactory(component);
    }

    public static WifiManager provideDirect(CoreModule component) {
        return Preconditions.checkNotNull(component.wifiManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
