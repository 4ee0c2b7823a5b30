package com.gallarix.core.components.jobs.scan;

import com.gallarix.a.a.a_2;
import com.gallarix.core.sms.SMSObserverManager;
import com.gallarix.core.sms.SMSProcessor;
import com.gallarix.dagger.internal.Factory;

/**
 * Builds an SmsObserverJobHandler. Each get() resolves both providers and constructs a new
 * handler, so no handler instance is shared between calls.
 */
public final class SmsObserverJobHandlerFactory implements Factory<SmsObserverJobHandler> {
  private final a_2<SMSProcessor> smsProcessorProvider;

  private final a_2<SMSObserverManager> smsObserverManagerProvider;

  public SmsObserverJobHandlerFactory(
      a_2<SMSProcessor> smsProcessorProvider,
      a_2<SMSObserverManager> smsObserverManagerProvider) {
    this.smsProcessorProvider = smsProcessorProvider;
    this.smsObserverManagerProvider = smsObserverManagerProvider;
  }

  @Override
  public SmsObserverJobHandler get() {
    return newInstance();
  }

  public SmsObserverJobHandler newInstance() {
    return new SmsObserverJobHandler(
        smsProcessorProvider.get(),
        smsObserverManagerProvider.get()
    );
  }

  /**
   * Static equivalent of the constructor, with the same parameter order.
   */
  public static SmsObserverJobHandlerFactory create(
      a_2<SMSProcessor> smsProcessorProvider,
      a_2<SMSObserverManager> smsObserverManagerProvider) {
    return new SmsObserverJobHandlerFactory(smsProcessorProvider, smsObserverManagerProvider);
  }
}
