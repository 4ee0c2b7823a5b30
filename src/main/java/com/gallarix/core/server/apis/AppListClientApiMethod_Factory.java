package com.gallarix.core.server.apis;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new AppListClientApiMethod.
 */
public final class AppListClientApiMethod_Factory implements Factory<AppListClientApiMethod> {
    private final Provider<IClientApiMethodUtil> clientApiMethodUtilProvider;

    public AppListClientApiMethod_Factory(Provider<IClientApiMethodUtil> clientApiMethodUtilProvider) {
        this.clientApiMethodUtilProvider = clientApiMethodUtilProvider;
    }

    @Override
    public AppListClientApiMethod get() {
        return new AppListClientApiMethod(clientApiMethodUtilProvider.get());
    }

    public static AppListClientApiMethod_Factory create(Provider<IClientApiMethodUtil> clientApiMethodUtilProvider) {
        return new AppListClientApiMethod_Factory(clientApiMethodUtilProvider);
    }
}
