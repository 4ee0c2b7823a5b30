/*
 * Builds EventMsgQueueJobHandler instances from five injected providers: Utils, EventMsgDao,
 * EventMsgHandlerFactory, ServerDownState and EventMsgQueueJob. get delegates to newInstance,
 * which resolves each provider and passes the results to the handler constructor. create is a
 * static equivalent of the constructor. The factory keeps only the providers and holds no handler
 * state of its own.
 */
package com.gallarix.core.components.jobs.providers;

import com.gallarix.core.common.token.ServerDownState;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.dao.EventMsgDao;
import com.gallarix.core.retry_msg.EventMsgHandlerFactory;
import com.gallarix.core.retry_msg.EventMsgQueueJob;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Dagger factory for EventMsgQueueJobHandler.
 */
public final class EventMsgQueueJobHandlerFactory implements Factory<EventMsgQueueJobHandler> {
  /**
   * Providers are stored instead of their values, so each dependency is resolved only when a
   * handler is built, not when the factory is created.
   */
  private final Provider<Utils> utilsProvider;

  private final Provider<EventMsgDao> eventMsgDaoProvider;

  private final Provider<EventMsgHandlerFactory> handlerFactoryProvider;

  private final Provider<ServerDownState> serverStatusProvider;

  private final Provider<EventMsgQueueJob> eventMsgQueueJobProvider;

  public EventMsgQueueJobHandlerFactory(Provider<Utils> utilsProvider, Provider<EventMsgDao> eventMsgDaoProvider,
      Provider<EventMsgHandlerFactory> handlerFactoryProvider, Provider<ServerDownState> serverStatusProvider,
      Provider<EventMsgQueueJob> eventMsgQueueJobProvider) {
    this.utilsProvider = utilsProvider;
    this.eventMsgDaoProvider = eventMsgDaoProvider;
    this.handlerFactoryProvider = handlerFactoryProvider;
    this.serverStatusProvider = serverStatusProvider;
    this.eventMsgQueueJobProvider = eventMsgQueueJobProvider;
  }

  @Override
  public EventMsgQueueJobHandler get() {
    return newInstance();
  }

  /**
   * Argument order must match the EventMsgQueueJobHandler constructor: Utils, EventMsgDao,
   * EventMsgHandlerFactory, ServerDownState, EventMsgQueueJob. Each call resolves all five providers
   * again, so nothing is shared between handlers unless the providers share it.
   */
  public EventMsgQueueJobHandler newInstance() {
    return new EventMsgQueueJobHandler(utilsProvider.get(), eventMsgDaoProvider.get(), handlerFactoryProvider.get(), serverStatusProvider.get(), eventMsgQueueJobProvider.get());
  }

  /**
   * The parameters are in the same order as the constructor's, so create simply forwards them.
   */
  public static EventMsgQueueJobHandlerFactory create(Provider<Utils> utilsProvider,
      Provider<EventMsgDao> eventMsgDaoProvider, Provider<EventMsgHandlerFactory> handlerFactoryProvider,
      Provider<ServerDownState> serverStatusProvider, Provider<EventMsgQueueJob> eventMsgQueueJobProvider) {
    return new EventMsgQueueJobHandlerFactory(utilsProvider, eventMsgDaoProvider, handlerFactoryProvider, serverStatusProvider, eventMsgQueueJobProvider);
  }
}
