package com.gallarix.core.common.push.handlers;

import android.content.Context;

import com.gallarix.core.common.messaging.handlers.HandlerModule;
import com.gallarix.core.common.messaging.handlers.PushNotificationHandler;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.jobs.attributes.ServerAttributesScheduler;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new PushNotificationHandler (push type ATTRIBUTE_DETECTED_ON_SERVER).
 */
public final class AttributeDetectedHandlerFactory implements Factory<PushNotificationHandler> {
    private final HandlerModule module;
    private final Provider<Context> contextProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<ServerAttributesScheduler> serverAttributesSchedulerProvider;

    public AttributeDetectedHandlerFactory(HandlerModule module,
                                           Provider<Context> contextProvider,
                                           Provider<Utils> utilsProvider,
                                           Provider<ServerAttributesScheduler> serverAttributesSchedulerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.utilsProvider = utilsProvider;
        this.serverAttributesSchedulerProvider = serverAttributesSchedulerProvider;
    }

    @Override
    public PushNotificationHandler get() {
        return new PushNotificationHandler(serverAttributesSchedulerProvider.get());
    }

    public static AttributeDetectedHandlerFactory create(HandlerModule module,
                                                         Provider<Context> contextProvider,
                                                         Provider<Utils> utilsProvider,
                                                         Provider<ServerAttributesScheduler> serverAttributesSchedulerProvider) {
        return new AttributeDetectedHandlerFactory(module, contextProvider, utilsProvider,
                serverAttributesSchedulerProvider);
    }
}
