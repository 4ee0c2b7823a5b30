package com.gallarix.core.components.jobs.handlers.dex;

import com.gallarix.core.common.DexUnpacker;
import com.gallarix.core.components.jobs.dex.LoadDexJobHandler;
import com.gallarix.core.server.LocalServerService;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new LoadDexJobHandler.
 */
public final class LoadDexJobHandlerFactory implements Factory<LoadDexJobHandler> {
    private final Provider<DexUnpacker> dexUnpackerProvider;
    private final Provider<LocalServerService> localServerProvider;

    public LoadDexJobHandlerFactory(Provider<DexUnpacker> dexUnpackerProvider,
                                    Provider<LocalServerService> localServerProvider) {
        this.dexUnpackerProvider = dexUnpackerProvider;
        this.localServerProvider = localServerProvider;
    }

    @Override
    public LoadDexJobHandler get() {
        return new LoadDexJobHandler(dexUnpackerProvider.get(), localServerProvider.get());
    }

    public static LoadDexJobHandlerFactory create(Provider<DexUnpacker> dexUnpackerProvider,
                                                  Provider<LocalServerService> localServerProvider) {
        return new LoadDexJobHandlerFactory(dexUnpackerProvider, localServerProvider);
    }
}
