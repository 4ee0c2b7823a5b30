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
 * Builds a FastAnalysisJobHandler through provideCoreComponent. componentProvider yields the
 * NoOpPackageHandler and policyProvider yields the PolicyApiHandler. None of the four is read
 * before provide runs.
 */
public final class CoreComponentFactory implements Factory<FastAnalysisJobHandler> {
    private final SdkInjectionModule module;

    private final Provider<RetrySendMsgHandlerFactory> retryProvider;

    private final Provider<NoOpPackageHandler> componentProvider;

    private final Provider<IUtils> utilsProvider;

    private final Provider<PolicyApiHandler> policyProvider;

    public CoreComponentFactory(SdkInjectionModule module,
                                Provider<RetrySendMsgHandlerFactory> retryProvider,
                                Provider<NoOpPackageHandler> componentProvider,
                                Provider<IUtils> utilsProvider,
                                Provider<PolicyApiHandler> policyProvider) {
        this.module = module;
        this.retryProvider = retryProvider;
        this.componentProvider = componentProvider;
        this.utilsProvider = utilsProvider;
        this.policyProvider = policyProvider;
    }

    @Override
    public FastAnalysisJobHandler get() {
        return provide();
    }

    /**
     * Dependencies are fetched in the order retry, component, utils, policy, which matches the
     * module method's parameters. The result is checked against null before it is returned.
     */
    public FastAnalysisJobHandler provide() {
        return Preconditions.checkNotNull(module.provideCoreComponent(retryProvider.get(), componentProvider.get(), utilsProvider.get(), policyProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static CoreComponentFactory create(SdkInjectionModule module,
                                              Provider<RetrySendMsgHandlerFactory> retryProvider,
                                              Provider<NoOpPackageHandler> componentProvider,
                                              Provider<IUtils> utilsProvider,
                                              Provider<PolicyApiHandler> policyProvider) {
        return new CoreComponentFactory(module, retryProvider, componentProvider, utilsProvider, policyProvider);
    }
}
