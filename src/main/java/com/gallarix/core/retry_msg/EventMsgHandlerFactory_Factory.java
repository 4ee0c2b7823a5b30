/*
 * Dagger Factory that builds EventMsgHandlerFactory instances: get delegates to newInstance, which
 * calls the no-argument constructor and then field-injects the stored handler provider.
 */
package com.gallarix.core.retry_msg;

import javax.inject.Provider;
import com.gallarix.core.retry_msg.impl.ThreatListRetrySendMsgHandler;
import dagger.internal.Factory;

public final class EventMsgHandlerFactory_Factory implements Factory<EventMsgHandlerFactory> {
  private final Provider<ThreatListRetrySendMsgHandler> provider;

  public EventMsgHandlerFactory_Factory(Provider<ThreatListRetrySendMsgHandler> provider) {
    this.provider = provider;
  }

  @Override
  public EventMsgHandlerFactory get() {
    return newInstance();
  }

  public EventMsgHandlerFactory newInstance() {
    EventMsgHandlerFactory instance = new EventMsgHandlerFactory();
    // The provider itself is injected, not a handler, so no handler is created until
    // createMsgHandler runs.
    EventMsgHandlerFactory_MembersInjector.injectHandlerProvider(instance, provider);
    return instance;
  }

  public static EventMsgHandlerFactory_Factory create(Provider<ThreatListRetrySendMsgHandler> provider) {
    return new EventMsgHandlerFactory_Factory(provider);
  }
}
