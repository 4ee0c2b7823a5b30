/*
 * Supplies FastAnalysisJobHandler objects. Each provide reads four providers and hands their
 * values to SdkInjectionModule.provideFastAnalysisJobHandler, which builds a new handler per call.
 * get delegates to provide, and create wraps the constructor.
 */
package com.gallarix.sdk.injection;

import javax.inject.Provider;
import com.gallarix.core.common.utils.IUtils;
import com.gallarix.core.components.jobs.fastanalysis.FastAnalysisJobHandler;
import com.gallarix.core.components.packages.NoOpPackageHandler;
import com.gallarix.core.policy.PolicyApiHandler;
import com.gallarix.core.retry_msg.RetrySendMsgHandlerFactory;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds a FastAnalysisJobHandler through provideFastAnalysisJobHandler. None of the four is read
 * before provide runs.
 */
public final class FastAnalysisJobHandlerFactory implements Factory<FastAnalysisJobHandler> {
    private final SdkInjectionModule module;

    /**
     * First argument to the handler; the same RetrySendMsgHandlerFactory type also feeds both
     * queue job handlers.
     */
    private final Provider<RetrySendMsgHandlerFactory> handlerFactoryProvider;

    /**
     * Its type is NoOpPackageHandler, the concrete class that the module method's second parameter
     * requires.
     */
    private final Provider<NoOpPackageHandler> packageHandlerProvider;

    /**
     * Typed to the IUtils interface, whereas RetryMsgQueueJobHandlerFactory asks for the concrete
     * Utils.
     */
    private final Provider<IUtils> utilsProvider;

    private final Provider<PolicyApiHandler> policyApiHandlerProvider;

    /**
     * Keeps the module and the four providers without calling any of them, so building the factory
     * never triggers dependency construction.
     */
    public FastAnalysisJobHandlerFactory(SdkInjectionModule module,
                                Provider<RetrySendMsgHandlerFactory> handlerFactoryProvider,
                                Provider<NoOpPackageHandler> packageHandlerProvider,
                                Provider<IUtils> utilsProvider,
                                Provider<PolicyApiHandler> policyApiHandlerProvider) {
        this.module = module;
        this.handlerFactoryProvider = handlerFactoryProvider;
        this.packageHandlerProvider = packageHandlerProvider;
        this.utilsProvider = utilsProvider;
        this.policyApiHandlerProvider = policyApiHandlerProvider;
    }

    @Override
    public FastAnalysisJobHandler get() {
        // Each call yields a new handler, because nothing is cached here.
        return provide();
    }

    /**
     * Dependencies are fetched in the order handler factory, package handler, utils, policy API
     * handler, which matches the module method's parameters. The result is checked against null
     * before it is returned.
     */
    public FastAnalysisJobHandler provide() {
        return Preconditions.checkNotNull(module.provideFastAnalysisJobHandler(handlerFactoryProvider.get(), packageHandlerProvider.get(), utilsProvider.get(), policyApiHandlerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Same argument order as the constructor; all four providers must be non-null before provide
     * is first called.
     */
    public static FastAnalysisJobHandlerFactory create(SdkInjectionModule module,
                                              Provider<RetrySendMsgHandlerFactory> handlerFactoryProvider,
                                              Provider<NoOpPackageHandler> packageHandlerProvider,
                                              Provider<IUtils> utilsProvider,
                                              Provider<PolicyApiHandler> policyApiHandlerProvider) {
        return new FastAnalysisJobHandlerFactory(module, handlerFactoryProvider, packageHandlerProvider, utilsProvider, policyApiHandlerProvider);
    }
}
