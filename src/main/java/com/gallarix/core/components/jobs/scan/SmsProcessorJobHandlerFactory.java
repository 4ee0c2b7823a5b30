package com.gallarix.core.components.jobs.scan;

import javax.inject.Provider;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.sms.SMSProcessor;
import dagger.internal.Factory;

/**
 * Builds an SmsJobHandler. Every get() call resolves both providers again and constructs a new
 * handler.
 */
public final class SmsProcessorJobHandlerFactory implements Factory<SmsJobHandler> {
  private final Provider<SMSProcessor> smsProcessorProvider;

  private final Provider<DeviceSettings> persistenceProvider;

  public SmsProcessorJobHandlerFactory(
      Provider<SMSProcessor> smsProcessorProvider,
      Provider<DeviceSettings> persistenceProvider) {
    this.smsProcessorProvider = smsProcessorProvider;
    this.persistenceProvider = persistenceProvider;
  }

  @Override
  public SmsJobHandler get() {
    return newInstance();
  }

  /**
   * Arguments are positional: processor first, then device settings, matching the handler
   * constructor.
   */
  public SmsJobHandler newInstance() {
    return new SmsJobHandler(
        smsProcessorProvider.get(),
        persistenceProvider.get()
    );
  }

  public static SmsProcessorJobHandlerFactory create(
      Provider<SMSProcessor> smsProcessorProvider,
      Provider<DeviceSettings> persistenceProvider) {
    return new SmsProcessorJobHandlerFactory(smsProcessorProvider, persistenceProvider);
  }
}
