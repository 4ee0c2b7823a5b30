package com.gallarix.core.common.messaging.handlers;

import android.content.Context;

import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.common.utils.Utils;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new TfChangeHandler (push type TF_CHANGE).
 */
public final class TfChangeHandlerFactory implements Factory<TfChangeHandler> {
    private final HandlerModule module;
    private final Provider<Context> contextProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<AppListManager> appListManagerProvider;
    private final Provider<AppListProcessorManager> appListProcessorManagerProvider;

    public TfChangeHandlerFactory(HandlerModule module,
                                  Provider<Context> contextProvider,
                                  Provider<Utils> utilsProvider,
                                  Provider<AppListManager> appListManagerProvider,
                                  Provider<AppListProcessorManager> appListProcessorManagerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.utilsProvider = utilsProvider;
        this.appListManagerProvider = appListManagerProvider;
        this.appListProcessorManagerProvider = appListProcessorManagerProvider;
    }

    @Override
    public TfChangeHandler get() {
        return new TfChangeHandler(appListProcessorManagerProvider.get());
    }

    public static TfChangeHandlerFactory create(HandlerModule module,
                                                Provider<Context> contextProvider,
                                                Provider<Utils> utilsProvider,
                                                Provider<AppListManager> appListManagerProvider,
                                                Provider<AppListProcessorManager> appListProcessorManagerProvider) {
        return new TfChangeHandlerFactory(module, contextProvider, utilsProvider, appListManagerProvider,
                appListProcessorManagerProvider);
    }
}
