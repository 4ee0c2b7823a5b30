package com.gallarix.core.retry_msg;

import android.content.Context;

import com.gallarix.a.a.a_2;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.dao.EventMsgDao;
import com.gallarix.dagger.a.c_2;

public final class EventMsgQueueJob_Factory implements c_2<EventMsgQueueJob> {
  private final a_2<Context> contextProvider;
  private final a_2<EventMsgDao> queueProvider;
  private final a_2<IJobEnqueue> enqueueProvider;

  public EventMsgQueueJob_Factory(a_2<Context> contextProvider, a_2<EventMsgDao> queueProvider, a_2<IJobEnqueue> enqueueProvider) {
    this.contextProvider = contextProvider;
    this.queueProvider = queueProvider;
    this.enqueueProvider = enqueueProvider;
  }

  @Override
  public EventMsgQueueJob get() {
    return newInstance();
  }

  /**
   * All three dependencies are resolved again on every call, so each get() yields a new job over
   * whatever context, DAO and enqueuer the providers give at that moment.
   */
  public EventMsgQueueJob newInstance() {
    return new EventMsgQueueJob(contextProvider.get(), queueProvider.get(), enqueueProvider.get());
  }

  /**
   * Static entry point, equivalent to calling the constructor.
   */
  public static EventMsgQueueJob_Factory create(a_2<Context> contextProvider, a_2<EventMsgDao> queueProvider, a_2<IJobEnqueue> enqueueProvider) {
    return new EventMsgQueueJob_Factory(contextProvider, queueProvider, enqueueProvider);
  }
}
