package com.gallarix.core.retry_msg;

import com.gallarix.a.a.a_2;
import com.gallarix.core.retry_msg.impl.ThreatListRetrySendMsgHandler;
import com.gallarix.dagger.a.c_2;

public final class EventMsgHandlerFactory_Factory implements c_2<EventMsgHandlerFactory> {
  private final a_2<ThreatListRetrySendMsgHandler> provider;

  public EventMsgHandlerFactory_Factory(a_2<ThreatListRetrySendMsgHandler> provider) {
    this.provider = provider;
  }

  @Override
  public EventMsgHandlerFactory get() {
    return newInstance();
  }

  /**
   * Each call builds a new factory and injects the provider itself, not a handler, so handlers are
   * obtained later, per createMsgHandler call.
   */
  public EventMsgHandlerFactory newInstance() {
    EventMsgHandlerFactory instance = new EventMsgHandlerFactory();
    EventMsgHandlerFactory_MembersInjector.injectHandlerProvider(instance, provider);
    return instance;
  }

  public static EventMsgHandlerFactory_Factory create(a_2<ThreatListRetrySendMsgHandler> provider) {
    return new EventMsgHandlerFactory_Factory(provider);
  }
}
