package com.gallarix.core.injection;

import android.net.ConnectivityManager;

import com.gallarix.core.common.DexUnpacker;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.IMitmUtils;
import com.gallarix.core.common.utils.NetworkUtils;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the MITM checks: those of the loaded dex library, else the module's stand-in.
 */
public final class MitmUtilsFactory implements Factory<IMitmUtils> {
    private final InjectionModule module;
    private final Provider<DexUnpacker> dexUnpackerProvider;
    private final Provider<NetworkUtils> networkUtilsProvider;
    private final Provider<ConnectivityManager> connectivityManagerProvider;
    private final Provider<LogFacade> logServicesProvider;

    public MitmUtilsFactory(InjectionModule module,
                                 Provider<DexUnpacker> dexUnpackerProvider,
                                 Provider<NetworkUtils> networkUtilsProvider,
                                 Provider<ConnectivityManager> connectivityManagerProvider,
                                 Provider<LogFacade> logServicesProvider) {
        this.module = module;
        this.dexUnpackerProvider = dexUnpackerProvider;
        this.networkUtilsProvider = networkUtilsProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
        this.logServicesProvider = logServicesProvider;
    }

    @Override
    public IMitmUtils get() {
        return Preconditions.checkNotNull(
                module.loadMitmUtils(dexUnpackerProvider.get(), networkUtilsProvider.get(),
                    connectivityManagerProvider.get(), logServicesProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static MitmUtilsFactory create(InjectionModule module,
                                               Provider<DexUnpacker> dexUnpackerProvider,
                                               Provider<NetworkUtils> networkUtilsProvider,
                                               Provider<ConnectivityManager> connectivityManagerProvider,
                                               Provider<LogFacade> logServicesProvider) {
        return new MitmUtilsFactory(module, dexUnpackerProvider, networkUtilsProvider,
                connectivityManagerProvider, logServicesProvider);
    }
}
