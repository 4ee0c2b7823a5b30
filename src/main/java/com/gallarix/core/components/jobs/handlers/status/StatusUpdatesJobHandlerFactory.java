package com.gallarix.core.components.jobs.handlers.status;

import com.gallarix.core.common.http.IAjaxUtils;
import com.gallarix.core.components.jobs.vpn.StatusUpdatesJobHandler;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new StatusUpdatesJobHandler.
 */
public final class StatusUpdatesJobHandlerFactory implements Factory<StatusUpdatesJobHandler> {
    private final Provider<IAjaxUtils> ajaxUtilsProvider;

    public StatusUpdatesJobHandlerFactory(Provider<IAjaxUtils> ajaxUtilsProvider) {
        this.ajaxUtilsProvider = ajaxUtilsProvider;
    }

    @Override
    public StatusUpdatesJobHandler get() {
        return new StatusUpdatesJobHandler(ajaxUtilsProvider.get());
    }

    public static StatusUpdatesJobHandlerFactory create(Provider<IAjaxUtils> ajaxUtilsProvider) {
        return new StatusUpdatesJobHandlerFactory(ajaxUtilsProvider);
    }
}
