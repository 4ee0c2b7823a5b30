package com.gallarix.sdk.injection;

import javax.inject.Provider;
import com.gallarix.core.common.token.ExpiringToken;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.jobs.providers.RetryMsgQueueJobHandler;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.retry_msg.RetrySendMsgHandlerFactory;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.status.StatusNotifier;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Builds a RetryMsgQueueJobHandler through provideDeviceDetectedComponent. Field names do not
 * follow types: eventsProvider yields the ExpiringToken, retryStateProvider the
 * RetrySendMsgManager and stateProvider the StatusNotifier.
 */
public final class DeviceDetectedComponentFactory implements Factory<RetryMsgQueueJobHandler> {
    private final SdkInjectionModule module;

    private final Provider<Utils> utilsProvider;

    private final Provider<RetryMsgDao> connectionProvider;

    private final Provider<RetrySendMsgHandlerFactory> retryProvider;

    private final Provider<ExpiringToken> eventsProvider;

    private final Provider<RetrySendMsgManager> retryStateProvider;

    private final Provider<StatusNotifier> stateProvider;

    public DeviceDetectedComponentFactory(SdkInjectionModule module,
                                          Provider<Utils> utilsProvider,
                                          Provider<RetryMsgDao> connectionProvider,
                                          Provider<RetrySendMsgHandlerFactory> retryProvider,
                                          Provider<ExpiringToken> eventsProvider,
                                          Provider<RetrySendMsgManager> retryStateProvider,
                                          Provider<StatusNotifier> stateProvider) {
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
                                                        Provider<Utils> utilsProvider,
                                                        Provider<RetryMsgDao> connectionProvider,
                                                        Provider<RetrySendMsgHandlerFactory> retryProvider,
                                                        Provider<ExpiringToken> eventsProvider,
                                                        Provider<RetrySendMsgManager> retryStateProvider,
                                                        Provider<StatusNotifier> stateProvider) {
        return new DeviceDetectedComponentFactory(module, utilsProvider, connectionProvider, retryProvider, eventsProvider, retryStateProvider, stateProvider);
    }
}
