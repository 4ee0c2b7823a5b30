package com.gallarix.core.injection;

import android.net.ConnectivityManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the ConnectivityManager of the component's CoreModule.
 */
public final class ConnectivityManagerFactory implements Factory<ConnectivityManager> {
    private final CoreModule component;

    public ConnectivityManagerFactory(CoreModule component) {
        this.component = component;
    }

    @Override
    public ConnectivityManager get() {
        return provideDirect(component);
    }

    public static ConnectivityManagerFactory create(CoreModule component) {
        return new ConnectivityManagerFactory(component);
    }

    public static ConnectivityManager provideDirect(CoreModule component) {
        return Preconditions.checkNotNull(component.connectivityManager(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
