package com.gallarix.core.components.jobs.scan;

import javax.inject.Provider;
import com.gallarix.core.sms.SMSObserverManager;
import com.gallarix.core.sms.SMSProcessor;
import dagger.internal.Factory;

/**
 * Builds an SmsObserverJobHandler. Each get() resolves both providers and constructs a new
 * handler, so no handler instance is shared between calls.
 */
public final class SmsObserverJobHandlerFactory implements Factory<SmsObserverJobHandler> {
  private final Provider<SMSProcessor> smsProcessorProvider;

  private final Provider<SMSObserverManager> smsObserverManagerProvider;

  public SmsObserverJobHandlerFactory(
      Provider<SMSProcessor> smsProcessorProvider,
      Provider<SMSObserverManager> smsObserverManagerProvider) {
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
      Provider<SMSProcessor> smsProcessorProvider,
      Provider<SMSObserverManager> smsObserverManagerProvider) {
    return new SmsObserverJobHandlerFactory(smsProcessorProvider, smsObserverManagerProvider);
  }
}
