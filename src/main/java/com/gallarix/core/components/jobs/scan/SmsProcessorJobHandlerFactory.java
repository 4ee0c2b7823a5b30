package com.gallarix.core.components.jobs.scan;

import com.gallarix.a.a.a_2;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.sms.SMSProcessor;
import com.gallarix.dagger.internal.Factory;

/**
 * Builds an SmsJobHandler. Every get() call resolves both providers again and constructs a new
 * handler.
 */
public final class SmsProcessorJobHandlerFactory implements Factory<SmsJobHandler> {
  private final a_2<SMSProcessor> smsProcessorProvider;

  private final a_2<DeviceSettings> persistenceProvider;

  public SmsProcessorJobHandlerFactory(
      a_2<SMSProcessor> smsProcessorProvider,
      a_2<DeviceSettings> persistenceProvider) {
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
      a_2<SMSProcessor> smsProcessorProvider,
      a_2<DeviceSettings> persistenceProvider) {
    return new SmsProcessorJobHandlerFactory(smsProcessorProvider, persistenceProvider);
  }
}
