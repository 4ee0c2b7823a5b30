package com.gallarix.sdk.injection;

import javax.inject.Provider;
import com.gallarix.core.components.jobs.providers.DeviceMsgQueueJobHandler;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.retry_msg.RetrySendMsgHandlerFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds a DeviceMsgQueueJobHandler through provideFeatureComponent. connectionProvider supplies
 * the RetryMsgDao and retryProvider supplies the handler factory. Both are resolved on every
 * provide call, never at construction.
 */
public final class FeatureComponentFactory implements Factory<DeviceMsgQueueJobHandler> {
    private final SdkInjectionModule module;

    private final Provider<RetryMsgDao> connectionProvider;

    private final Provider<RetrySendMsgHandlerFactory> retryProvider;

    public FeatureComponentFactory(SdkInjectionModule module,
                                   Provider<RetryMsgDao> connectionProvider,
                                   Provider<RetrySendMsgHandlerFactory> retryProvider) {
        this.module = module;
        this.connectionProvider = connectionProvider;
        this.retryProvider = retryProvider;
    }

    @Override
    public DeviceMsgQueueJobHandler get() {
        return provide();
    }

    public DeviceMsgQueueJobHandler provide() {
        return Preconditions.checkNotNull(module.provideFeatureComponent(connectionProvider.get(), retryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static FeatureComponentFactory create(SdkInjectionModule module,
                                                 Provider<RetryMsgDao> connectionProvider,
                                                 Provider<RetrySendMsgHandlerFactory> retryProvider) {
        return new FeatureComponentFactory(module, connectionProvider, retryProvider);
    }
}
