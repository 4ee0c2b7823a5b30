/*
 * Dagger factory for TaggedLogger that holds four Providers. Nothing is resolved while the factory
 * is built. Each get or provide call asks every provider for a value and passes the values, in
 * order, to the TaggedLogger constructor, which returns a new instance.
 */
package com.gallarix.sdk;

import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.VPNSettingsProvider;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class TaggedLoggerFactory implements Factory<TaggedLogger> {
  private final Provider<DeviceSettings> persistenceManagerProvider;

  private final Provider<IJobEnqueue> jobEnqueueProvider;

  private final Provider<VPNSettingsProvider> vpnSettingsProviderSource;

  private final Provider<Utils> utilsProvider;

  /**
   * Keeps the providers without calling them, so dependencies are created only when provide runs.
   */
  public TaggedLoggerFactory(
      Provider<DeviceSettings> persistenceManagerProvider,
      Provider<IJobEnqueue> jobEnqueueProvider,
      Provider<VPNSettingsProvider> vpnSettingsProviderSource,
      Provider<Utils> utilsProvider) {
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.jobEnqueueProvider = jobEnqueueProvider;
    this.vpnSettingsProviderSource = vpnSettingsProviderSource;
    this.utilsProvider = utilsProvider;
  }

  @Override
  public TaggedLogger get() {
    return provide();
  }

  /**
   * Argument order must match the TaggedLogger constructor: settings, job queue, VPN settings,
   * then utils.
   */
  public TaggedLogger provide() {
    return new TaggedLogger(
        persistenceManagerProvider.get(),
        jobEnqueueProvider.get(),
        vpnSettingsProviderSource.get(),
        utilsProvider.get());
  }

  /**
   * Static helper that forwards its four providers to the constructor in the same order.
   */
  public static TaggedLoggerFactory create(
      Provider<DeviceSettings> persistenceManagerProvider,
      Provider<IJobEnqueue> jobEnqueueProvider,
      Provider<VPNSettingsProvider> vpnSettingsProviderSource,
      Provider<Utils> utilsProvider) {
    return new TaggedLoggerFactory(
        persistenceManagerProvider,
        jobEnqueueProvider,
        vpnSettingsProviderSource,
        utilsProvider);
  }
}
