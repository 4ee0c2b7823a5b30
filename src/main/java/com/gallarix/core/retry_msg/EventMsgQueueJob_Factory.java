/*
 * Dagger Factory that builds an EventMsgQueueJob through its constructor; unlike the
 * field-injected factories, it resolves all three dependencies at build time.
 */
package com.gallarix.core.retry_msg;

import android.content.Context;

import javax.inject.Provider;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.dao.EventMsgDao;
import dagger.internal.Factory;

public final class EventMsgQueueJob_Factory implements Factory<EventMsgQueueJob> {
  /**
   * These providers are kept unresolved until newInstance runs.
   */
  private final Provider<Context> contextProvider;
  private final Provider<EventMsgDao> queueProvider;
  private final Provider<IJobEnqueue> enqueueProvider;

  public EventMsgQueueJob_Factory(Provider<Context> contextProvider, Provider<EventMsgDao> queueProvider, Provider<IJobEnqueue> enqueueProvider) {
    this.contextProvider = contextProvider;
    this.queueProvider = queueProvider;
    this.enqueueProvider = enqueueProvider;
  }

  @Override
  public EventMsgQueueJob get() {
    return newInstance();
  }

  public EventMsgQueueJob newInstance() {
    // Each call resolves the context, the queue and the enqueue in that order and returns a fresh
    // job, so this class never hands back a cached one.
    return new EventMsgQueueJob(contextProvider.get(), queueProvider.get(), enqueueProvider.get());
  }

  public static EventMsgQueueJob_Factory create(Provider<Context> contextProvider, Provider<EventMsgDao> queueProvider, Provider<IJobEnqueue> enqueueProvider) {
    return new EventMsgQueueJob_Factory(contextProvider, queueProvider, enqueueProvider);
  }
}
