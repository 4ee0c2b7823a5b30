package com.gallarix.core.components.cleardata.jobs;

import com.gallarix.core.components.clearjob.ClearDataJobHandler;
import com.gallarix.core.components.clearjob.DataClearManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new ClearDataJobHandler.
 */
public final class ClearDataJobHandlerFactory implements Factory<ClearDataJobHandler> {
    private final Provider<DataClearManager> dataClearManagerProvider;

    public ClearDataJobHandlerFactory(Provider<DataClearManager> dataClearManagerProvider) {
        this.dataClearManagerProvider = dataClearManagerProvider;
    }

    @Override
    public ClearDataJobHandler get() {
        return new ClearDataJobHandler(dataClearManagerProvider.get());
    }

    public static ClearDataJobHandlerFactory create(Provider<DataClearManager> dataClearManagerProvider) {
        return new ClearDataJobHandlerFactory(dataClearManagerProvider);
    }
}
