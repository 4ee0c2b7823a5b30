package com.gallarix.sdk.injection;

import com.gallarix.a.a.a_2;
import com.gallarix.core.components.jobs.providers.DeviceMsgQueueJobHandler;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.retry_msg.RetrySendMsgHandlerFactory;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

/**
 * Builds a DeviceMsgQueueJobHandler through provideFeatureComponent. connectionProvider supplies
 * the RetryMsgDao and retryProvider supplies the handler factory. Both are resolved on every
 * provide call, never at construction.
 */
public final class FeatureComponentFactory implements Factory<DeviceMsgQueueJobHandler> {
    private final SdkInjectionModule module;

    private final a_2<RetryMsgDao> connectionProvider;

    private final a_2<RetrySendMsgHandlerFactory> retryProvider;

    public FeatureComponentFactory(SdkInjectionModule module,
                                   a_2<RetryMsgDao> connectionProvider,
                                   a_2<RetrySendMsgHandlerFactory> retryProvider) {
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
                                                 a_2<RetryMsgDao> connectionProvider,
                                                 a_2<RetrySendMsgHandlerFactory> retryProvider) {
        return new FeatureComponentFactory(module, connectionProvider, retryProvider);
    }
}
