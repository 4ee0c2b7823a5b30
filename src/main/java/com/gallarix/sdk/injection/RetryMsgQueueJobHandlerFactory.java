/*
 * Supplies RetryMsgQueueJobHandler objects. provide pulls six dependencies in the order utils,
 * DAO, handler factory, server-down state, retry manager and status notifier. It passes them to
 * SdkInjectionModule.provideRetryMsgQueueJobHandler and throws a NullPointerException if that
 * returns null. The module builds a new handler each time, so every get gives a separate instance;
 * create only forwards to the constructor.
 */
package com.gallarix.sdk.injection;

import javax.inject.Provider;
import com.gallarix.core.common.token.ServerDownState;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.jobs.providers.RetryMsgQueueJobHandler;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.retry_msg.RetrySendMsgHandlerFactory;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.status.StatusNotifier;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds a RetryMsgQueueJobHandler through provideRetryMsgQueueJobHandler.
 */
public final class RetryMsgQueueJobHandlerFactory implements Factory<RetryMsgQueueJobHandler> {
    private final SdkInjectionModule module;

    /**
     * Concrete Utils, not the IUtils interface used by FastAnalysisJobHandlerFactory.
     */
    private final Provider<Utils> utilsProvider;

    private final Provider<RetryMsgDao> retryMsgDaoProvider;

    private final Provider<RetrySendMsgHandlerFactory> handlerFactoryProvider;

    /**
     * Yields ServerDownState, passed as the module method's fourth argument.
     */
    private final Provider<ServerDownState> serverStatusProvider;

    private final Provider<RetrySendMsgManager> retrySendMsgManagerProvider;

    /**
     * Last argument to the module method.
     */
    private final Provider<StatusNotifier> statusNotifierProvider;

    /**
     * Arguments are stored unchecked; nothing is resolved until provide runs.
     */
    public RetryMsgQueueJobHandlerFactory(SdkInjectionModule module,
                                          Provider<Utils> utilsProvider,
                                          Provider<RetryMsgDao> retryMsgDaoProvider,
                                          Provider<RetrySendMsgHandlerFactory> handlerFactoryProvider,
                                          Provider<ServerDownState> serverStatusProvider,
                                          Provider<RetrySendMsgManager> retrySendMsgManagerProvider,
                                          Provider<StatusNotifier> statusNotifierProvider) {
        this.module = module;
        this.utilsProvider = utilsProvider;
        this.retryMsgDaoProvider = retryMsgDaoProvider;
        this.handlerFactoryProvider = handlerFactoryProvider;
        this.serverStatusProvider = serverStatusProvider;
        this.retrySendMsgManagerProvider = retrySendMsgManagerProvider;
        this.statusNotifierProvider = statusNotifierProvider;
    }

    @Override
    public RetryMsgQueueJobHandler get() {
        // No caching: each get builds a new handler.
        return provide();
    }

    public RetryMsgQueueJobHandler provide() {
        // If any provider throws, the providers after it are not read and nothing is built. The
        // six types are all distinct, so reordering the get calls here fails to compile instead of
        // silently swapping dependencies.
        return Preconditions.checkNotNull(module.provideRetryMsgQueueJobHandler(utilsProvider.get(), retryMsgDaoProvider.get(), handlerFactoryProvider.get(), serverStatusProvider.get(), retrySendMsgManagerProvider.get(), statusNotifierProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static shortcut for the constructor, with the same argument order.
     */
    public static RetryMsgQueueJobHandlerFactory create(SdkInjectionModule module,
                                                        Provider<Utils> utilsProvider,
                                                        Provider<RetryMsgDao> retryMsgDaoProvider,
                                                        Provider<RetrySendMsgHandlerFactory> handlerFactoryProvider,
                                                        Provider<ServerDownState> serverStatusProvider,
                                                        Provider<RetrySendMsgManager> retrySendMsgManagerProvider,
                                                        Provider<StatusNotifier> statusNotifierProvider) {
        return new RetryMsgQueueJobHandlerFactory(module, utilsProvider, retryMsgDaoProvider, handlerFactoryProvider, serverStatusProvider, retrySendMsgManagerProvider, statusNotifierProvider);
    }
}
