package com.gallarix.core.components.jobs.handlers.policy;

import com.gallarix.core.components.jobs.download.OddDownloadJobHandler;
import com.gallarix.core.policy.OddYaraDownloadScheduler;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new OddDownloadJobHandler.
 */
public final class OddDownloadJobHandlerFactory implements Factory<OddDownloadJobHandler> {
    private final Provider<OddYaraDownloadScheduler> oddSchedulerProvider;

    public OddDownloadJobHandlerFactory(Provider<OddYaraDownloadScheduler> oddSchedulerProvider) {
        this.oddSchedulerProvider = oddSchedulerProvider;
    }

    @Override
    public OddDownloadJobHandler get() {
        return new OddDownloadJobHandler(oddSchedulerProvider.get());
    }

    public static OddDownloadJobHandlerFactory create(Provider<OddYaraDownloadScheduler> oddSchedulerProvider) {
        return new OddDownloadJobHandlerFactory(oddSchedulerProvider);
    }
}
