package com.gallarix.core.components.jobs.handlers.sms;

import com.gallarix.core.components.jobs.scan.DeviceDetectedAttributesJobHandler;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.retry_msg.RetrySendMsgManager;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new DeviceDetectedAttributesJobHandler, the handler of SMS scan results.
 */
public final class SmsScanJobHandlerFactory implements Factory<DeviceDetectedAttributesJobHandler> {
    private final Provider<RetrySendMsgManager> retrySendMsgManagerProvider;
    private final Provider<RetryMsgDao> retryMsgDaoProvider;

    public SmsScanJobHandlerFactory(Provider<RetrySendMsgManager> retrySendMsgManagerProvider,
                                    Provider<RetryMsgDao> retryMsgDaoProvider) {
        this.retrySendMsgManagerProvider = retrySendMsgManagerProvider;
        this.retryMsgDaoProvider = retryMsgDaoProvider;
    }

    @Override
    public DeviceDetectedAttributesJobHandler get() {
        return new DeviceDetectedAttributesJobHandler(retrySendMsgManagerProvider.get(),
                retryMsgDaoProvider.get());
    }

    public static SmsScanJobHandlerFactory create(Provider<RetrySendMsgManager> retrySendMsgManagerProvider,
                                                  Provider<RetryMsgDao> retryMsgDaoProvider) {
        return new SmsScanJobHandlerFactory(retrySendMsgManagerProvider, retryMsgDaoProvider);
    }
}
