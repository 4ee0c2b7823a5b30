/*
 * Assigns the handler provider straight into the package-private field of EventMsgHandlerFactory;
 * the provider is stored, not called.
 */
package com.gallarix.core.retry_msg;

import javax.inject.Provider;
import com.gallarix.core.retry_msg.impl.ThreatListRetrySendMsgHandler;

public final class EventMsgHandlerFactory_MembersInjector {
  public static void injectHandlerProvider(EventMsgHandlerFactory instance,
      Provider<ThreatListRetrySendMsgHandler> handlerProvider) {
    instance.threatListHandlerProvider = handlerProvider;
  }
}
