package com.gallarix.core.injection;

import android.net.wifi.WifiManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the WifiManager of the component's AppComponent module.
 */
public final class PrefsModule implements Factory<WifiManager> {
    private final AppComponent component;

    public PrefsModule(AppComponent component) {
        this.component = component;
    }

    @Override
    public WifiManager get() {
        return provideDirect(component);
    }

    public static PrefsModule create(AppComponent component) {
        return new PrefsModule(component);
    }

    public static WifiManager provideDirect(AppComponent component) {
        return Preconditions.checkNotNull(component.wifiManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
