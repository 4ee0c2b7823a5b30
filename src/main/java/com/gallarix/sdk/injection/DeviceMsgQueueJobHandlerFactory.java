/*
 * Supplies DeviceMsgQueueJobHandler objects by passing a RetryMsgDao and a
 * RetrySendMsgHandlerFactory to the module method on each provide call; get and create follow the
 * same delegate-and-construct pattern as the other factories in this package.
 */
package com.gallarix.sdk.injection;

import javax.inject.Provider;
import com.gallarix.core.components.jobs.providers.DeviceMsgQueueJobHandler;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.retry_msg.RetrySendMsgHandlerFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds a DeviceMsgQueueJobHandler through provideDeviceMsgQueueJobHandler. Both providers are
 * resolved on every provide call, never at construction.
 */
public final class DeviceMsgQueueJobHandlerFactory implements Factory<DeviceMsgQueueJobHandler> {
    private final SdkInjectionModule module;

    private final Provider<RetryMsgDao> retryMsgDaoProvider;

    /**
     * This Provider yields a RetrySendMsgHandlerFactory, which is a different type from the Dagger
     * Factory this class implements.
     */
    private final Provider<RetrySendMsgHandlerFactory> handlerFactoryProvider;

    public DeviceMsgQueueJobHandlerFactory(SdkInjectionModule module,
                                   Provider<RetryMsgDao> retryMsgDaoProvider,
                                   Provider<RetrySendMsgHandlerFactory> handlerFactoryProvider) {
        this.module = module;
        this.retryMsgDaoProvider = retryMsgDaoProvider;
        this.handlerFactoryProvider = handlerFactoryProvider;
    }

    @Override
    public DeviceMsgQueueJobHandler get() {
        return provide();
    }

    public DeviceMsgQueueJobHandler provide() {
        // The DAO is read before the handler factory; a null result from the module throws a
        // NullPointerException.
        return Preconditions.checkNotNull(module.provideDeviceMsgQueueJobHandler(retryMsgDaoProvider.get(), handlerFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static DeviceMsgQueueJobHandlerFactory create(SdkInjectionModule module,
                                                 Provider<RetryMsgDao> retryMsgDaoProvider,
                                                 Provider<RetrySendMsgHandlerFactory> handlerFactoryProvider) {
        // Stores the arguments only.
        return new DeviceMsgQueueJobHandlerFactory(module, retryMsgDaoProvider, handlerFactoryProvider);
    }
}
