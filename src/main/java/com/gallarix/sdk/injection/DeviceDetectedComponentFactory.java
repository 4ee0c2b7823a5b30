package com.gallarix.sdk.injection;

import com.gallarix.a.a.a_2;
import com.gallarix.core.common.token.ExpiringToken;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.jobs.providers.RetryMsgQueueJobHandler;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.retry_msg.RetrySendMsgHandlerFactory;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.dagger.internal.Preconditions;

/**
 * Builds a RetryMsgQueueJobHandler through provideDeviceDetectedComponent. Field names do not
 * follow types: eventsProvider yields the ExpiringToken, retryStateProvider the
 * RetrySendMsgManager and stateProvider the StatusNotifier.
 */
public final class DeviceDetectedComponentFactory implements Factory<RetryMsgQueueJobHandler> {
    private final SdkInjectionModule module;

    private final a_2<Utils> utilsProvider;

    private final a_2<RetryMsgDao> connectionProvider;

    private final a_2<RetrySendMsgHandlerFactory> retryProvider;

    private final a_2<ExpiringToken> eventsProvider;

    private final a_2<RetrySendMsgManager> retryStateProvider;

    private final a_2<StatusNotifier> stateProvider;

    public DeviceDetectedComponentFactory(SdkInjectionModule module,
                                          a_2<Utils> utilsProvider,
                                          a_2<RetryMsgDao> connectionProvider,
                                          a_2<RetrySendMsgHandlerFactory> retryProvider,
                                          a_2<ExpiringToken> eventsProvider,
                                          a_2<RetrySendMsgManager> retryStateProvider,
                                          a_2<StatusNotifier> stateProvider) {
        this.module = module;
        this.utilsProvider = utilsProvider;
        this.connectionProvider = connectionProvider;
        this.retryProvider = retryProvider;
        this.eventsProvider = eventsProvider;
        this.retryStateProvider = retryStateProvider;
        this.stateProvider = stateProvider;
    }

    @Override
    public RetryMsgQueueJobHandler get() {
        return provide();
    }

    /**
     * All six dependencies are fetched on each call, in the module method's parameter order, and
     * the module's result is checked against null before it is returned.
     */
    public RetryMsgQueueJobHandler provide() {
        return Preconditions.checkNotNull(module.provideDeviceDetectedComponent(utilsProvider.get(), connectionProvider.get(), retryProvider.get(), eventsProvider.get(), retryStateProvider.get(), stateProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static counterpart of the constructor, with the same parameter order.
     */
    public static DeviceDetectedComponentFactory create(SdkInjectionModule module,
                                                        a_2<Utils> utilsProvider,
                                                        a_2<RetryMsgDao> connectionProvider,
                                                        a_2<RetrySendMsgHandlerFactory> retryProvider,
                                                        a_2<ExpiringToken> eventsProvider,
                                                        a_2<RetrySendMsgManager> retryStateProvider,
                                                        a_2<StatusNotifier> stateProvider) {
        return new DeviceDetectedComponentFactory(module, utilsProvider, connectionProvider, retryProvider, eventsProvider, retryStateProvider, stateProvider);
    }
}
