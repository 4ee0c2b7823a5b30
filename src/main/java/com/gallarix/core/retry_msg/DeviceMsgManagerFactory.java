package com.gallarix.core.retry_msg;

import android.content.Context;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.dao.RetryMsgDao;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new DeviceMsgManager.
 */
public final class DeviceMsgManagerFactory implements Factory<DeviceMsgManager> {
    private final Provider<Context> contextProvider;
    private final Provider<RetryMsgDao> retryMsgDaoProvider;
    private final Provider<IJobEnqueue> jobEnqueueProvider;

    public DeviceMsgManagerFactory(Provider<Context> contextProvider,
                                   Provider<RetryMsgDao> retryMsgDaoProvider,
                                   Provider<IJobEnqueue> jobEnqueueProvider) {
        this.contextProvider = contextProvider;
        this.retryMsgDaoProvider = retryMsgDaoProvider;
        this.jobEnqueueProvider = jobEnqueueProvider;
    }

    @Override
    public DeviceMsgManager get() {
        return new DeviceMsgManager(contextProvider.get(), retryMsgDaoProvider.get(),
                jobEnqueueProvider.get());
    }

    public static DeviceMsgManagerFactory create(Provider<Context> contextProvider,
                                                 Provider<RetryMsgDao> retryMsgDaoProvider,
                                                 Provider<IJobEnqueue> jobEnqueueProvider) {
        return new DeviceMsgManagerFactory(contextProvider, retryMsgDaoProvider, jobEnqueueProvider);
    }
}
