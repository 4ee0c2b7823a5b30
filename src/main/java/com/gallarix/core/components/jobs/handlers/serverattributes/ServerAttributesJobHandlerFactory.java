package com.gallarix.core.components.jobs.handlers.serverattributes;

import com.gallarix.core.components.jobs.attributes.ServerAttributesJobHandler;
import com.gallarix.core.components.jobs.attributes.ServerAttributesScheduler;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new ServerAttributesJobHandler.
 */
public final class ServerAttributesJobHandlerFactory implements Factory<ServerAttributesJobHandler> {
    private final Provider<ServerAttributesScheduler> attributesSchedulerProvider;

    public ServerAttributesJobHandlerFactory(Provider<ServerAttributesScheduler> attributesSchedulerProvider) {
        this.attributesSchedulerProvider = attributesSchedulerProvider;
    }

    @Override
    public ServerAttributesJobHandler get() {
        return new ServerAttributesJobHandler(attributesSchedulerProvider.get());
    }

    public static ServerAttributesJobHandlerFactory create(Provider<ServerAttributesScheduler> attributesSchedulerProvider) {
        return new ServerAttributesJobHandlerFactory(attributesSchedulerProvider);
    }
}
