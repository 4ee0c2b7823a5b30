package com.gallarix.core.retry_msg;

import android.content.Context;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.dao.RetryMsgDao;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new RetrySendMsgManager.
 */
public final class RetrySendMsgManagerFactory implements Factory<RetrySendMsgManager> {
    private final Provider<Context> contextProvider;
    private final Provider<RetryMsgDao> retryMsgDaoProvider;
    private final Provider<IJobEnqueue> jobEnqueueProvider;

    public RetrySendMsgManagerFactory(Provider<Context> contextProvider,
                                      Provider<RetryMsgDao> retryMsgDaoProvider,
                                      Provider<IJobEnqueue> jobEnqueueProvider) {
        this.contextProvider = contextProvider;
        this.retryMsgDaoProvider = retryMsgDaoProvider;
        this.jobEnqueueProvider = jobEnqueueProvider;
    }

    @Override
    public RetrySendMsgManager get() {
        return new RetrySendMsgManager(contextProvider.get(), retryMsgDaoProvider.get(),
                jobEnqueueProvider.get());
    }

    public static RetrySendMsgManagerFactory create(Provider<Context> contextProvider,
                                                    Provider<RetryMsgDao> retryMsgDaoProvider,
                                                    Provider<IJobEnqueue> jobEnqueueProvider) {
        return new RetrySendMsgManagerFactory(contextProvider, retryMsgDaoProvider, jobEnqueueProvider);
    }
}
