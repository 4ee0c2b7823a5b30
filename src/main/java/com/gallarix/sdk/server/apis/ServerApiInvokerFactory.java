package com.gallarix.sdk.server.apis;

import android.content.Context;

import com.gallarix.core.common.http.IAjaxUtils;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.sdk.apimethods.ServerApiInvoker;
import com.gallarix.sdk.settings.SdkConfigStore;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new ServerApiInvoker from the current values of the five providers.
 */
public final class ServerApiInvokerFactory implements Factory<ServerApiInvoker> {
    private final Provider<Utils> utilsProvider;
    private final Provider<SdkConfigStore> settingsProvider;
    private final Provider<IAjaxUtils> ajaxUtilsProvider;
    private final Provider<ITrackerUtils> trackerUtilsProvider;
    private final Provider<Context> contextProvider;

    public ServerApiInvokerFactory(Provider<Utils> utilsProvider, Provider<SdkConfigStore> settingsProvider,
                                   Provider<IAjaxUtils> ajaxUtilsProvider, Provider<ITrackerUtils> trackerUtilsProvider,
                                   Provider<Context> contextProvider) {
        this.utilsProvider = utilsProvider;
        this.settingsProvider = settingsProvider;
        this.ajaxUtilsProvider = ajaxUtilsProvider;
        this.trackerUtilsProvider = trackerUtilsProvider;
        this.contextProvider = contextProvider;
    }

    @Override
    public ServerApiInvoker get() {
        return new ServerApiInvoker(utilsProvider.get(), settingsProvider.get(), ajaxUtilsProvider.get(),
                trackerUtilsProvider.get(), contextProvider.get());
    }

    public static ServerApiInvokerFactory create(Provider<Utils> utilsProvider, Provider<SdkConfigStore> settingsProvider,
                                                 Provider<IAjaxUtils> ajaxUtilsProvider,
                                                 Provider<ITrackerUtils> trackerUtilsProvider,
                                                 Provider<Context> contextProvider) {
        return new ServerApiInvokerFactory(utilsProvider, settingsProvider, ajaxUtilsProvider, trackerUtilsProvider,
                contextProvider);
    }
}
