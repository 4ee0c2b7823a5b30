package com.gallarix.core.retry_msg;

import com.gallarix.a.a.a_2;
import com.gallarix.core.retry_msg.impl.ThreatListRetrySendMsgHandler;

public final class EventMsgHandlerFactory_MembersInjector implements com.gallarix.dagger.a_2<EventMsgHandlerFactory> {
  /**
   * Writes the package-private field directly, so both classes must stay in this package.
   */
  public static void injectHandlerProvider(EventMsgHandlerFactory instance,
      a_2<ThreatListRetrySendMsgHandler> handlerProvider) {
    instance.threatListHandlerProvider = handlerProvider;
  }
}
