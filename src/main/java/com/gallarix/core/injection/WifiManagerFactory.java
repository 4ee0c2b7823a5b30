package com.gallarix.core.injection;

import android.net.wifi.WifiManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the WifiManager of the component's AppComponent module.
 */
public final class WifiManagerFactory implements Factory<WifiManager> {
    private final AppComponent component;

    public WifiManagerFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public WifiManager get() {
        return provideDirect(component);
    }

    public static WifiManagerFactory create(AppComponent component) {
        return new WifiManagerFactory(component);
    }

    public static WifiManager provideDirect(AppComponent component) {
        return Preconditions.checkNotNull(component.wifiManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
