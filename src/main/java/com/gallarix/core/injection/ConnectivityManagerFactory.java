package com.gallarix.core.injection;

import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the ConnectivityManager of the component's AppComponent module.
 */
public final class ConnectivityManagerFactory implements Factory<ConnectivityManager> {
    private final AppComponent component;

    public ConnectivityManagerFactory(AppComponent component) {
        this.component = component;
    }

    @Override
    public ConnectivityManager get() {
        return provideDirect(component);
    }

    public static ConnectivityManagerFactory create(AppComponent component) {
        return new ConnectivityManagerFactory(component);
    }

    public static ConnectivityManager provideDirect(AppComponent component) {
        return Preconditions.checkNotNull(component.connectivityManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
