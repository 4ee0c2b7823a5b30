package com.gallarix.sdk.jobs.push;

import com.gallarix.core.common.messaging.MessageHandlerFactory;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.sdk.push.PushNotificationJob;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new PushNotificationJob from the current Utils and message handler factory.
 */
public final class PushNotificationJobFactory implements Factory<PushNotificationJob> {
    private final Provider<Utils> utilsProvider;
    private final Provider<MessageHandlerFactory> messageHandlerFactoryProvider;

    public PushNotificationJobFactory(Provider<Utils> utilsProvider,
                                      Provider<MessageHandlerFactory> messageHandlerFactoryProvider) {
        this.utilsProvider = utilsProvider;
        this.messageHandlerFactoryProvider = messageHandlerFactoryProvider;
    }

    @Override
    public PushNotificationJob get() {
        return new PushNotificationJob(utilsProvider.get(), messageHandlerFactoryProvider.get());
    }

    public static PushNotificationJobFactory create(Provider<Utils> utilsProvider,
                                                    Provider<MessageHandlerFactory> messageHandlerFactoryProvider) {
        return new PushNotificationJobFactory(utilsProvider, messageHandlerFactoryProvider);
    }
}
