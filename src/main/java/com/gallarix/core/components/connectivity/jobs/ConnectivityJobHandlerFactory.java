package com.gallarix.core.components.connectivity.jobs;

import javax.inject.Provider;
import com.gallarix.core.common.DexUnpacker;
import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.IMitmUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.mitm.ArpPoisonChecker;
import com.gallarix.core.mitm.MitmScheduler;
import com.gallarix.core.mitm.PropertyHandler;
import com.gallarix.core.status.StatusNotifier;
import dagger.internal.Factory;

/**
 * Builds ConnectivityJobHandler. Each get() resolves eight of the providers and constructs a new
 * handler.
 */
public final class ConnectivityJobHandlerFactory implements Factory<ConnectivityJobHandler> {
  private final Provider<DeviceSettings> persistenceManagerProvider;

  private final Provider<MitmScheduler> wifiMitmManagerProvider;

  private final Provider<Utils> utilsProvider;

  private final Provider<IMitmUtils> mitmUtilsProvider;

  private final Provider<StatusNotifier> workingIndicatorProvider;

  private final Provider<FeatureFlags> featureFlagHandlerProvider;

  private final Provider<PropertyHandler> realTimeReportUtilsProvider;

  private final Provider<ArpPoisonChecker> arpMonitorProvider;

  private final Provider<DexUnpacker> dexLoaderProvider;

  public ConnectivityJobHandlerFactory(
      Provider<DeviceSettings> persistenceManagerProvider,
      Provider<MitmScheduler> wifiMitmManagerProvider,
      Provider<Utils> utilsProvider,
      Provider<IMitmUtils> mitmUtilsProvider,
      Provider<StatusNotifier> workingIndicatorProvider,
      Provider<FeatureFlags> featureFlagHandlerProvider,
      Provider<PropertyHandler> realTimeReportUtilsProvider,
      Provider<ArpPoisonChecker> arpMonitorProvider,
      Provider<DexUnpacker> dexLoaderProvider) {
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.wifiMitmManagerProvider = wifiMitmManagerProvider;
    this.utilsProvider = utilsProvider;
    this.mitmUtilsProvider = mitmUtilsProvider;
    this.workingIndicatorProvider = workingIndicatorProvider;
    this.featureFlagHandlerProvider = featureFlagHandlerProvider;
    this.realTimeReportUtilsProvider = realTimeReportUtilsProvider;
    this.arpMonitorProvider = arpMonitorProvider;
    this.dexLoaderProvider = dexLoaderProvider;
  }

  @Override
  public ConnectivityJobHandler get() {
    return newInstance();
  }

  /**
   * The MiTM utils provider is passed unresolved. The handler calls get() on it per job and
   * returns FAILURE when that yields null.
   */
  public ConnectivityJobHandler newInstance() {
    return new ConnectivityJobHandler(
        persistenceManagerProvider.get(),
        wifiMitmManagerProvider.get(),
        utilsProvider.get(),
        mitmUtilsProvider,
        workingIndicatorProvider.get(),
        featureFlagHandlerProvider.get(),
        realTimeReportUtilsProvider.get(),
        arpMonitorProvider.get(),
        dexLoaderProvider.get()
    );
  }

  /**
   * Static equivalent of the constructor, with the same parameter order.
   */
  public static ConnectivityJobHandlerFactory create(
      Provider<DeviceSettings> persistenceManagerProvider,
      Provider<MitmScheduler> wifiMitmManagerProvider,
      Provider<Utils> utilsProvider,
      Provider<IMitmUtils> mitmUtilsProvider,
      Provider<StatusNotifier> workingIndicatorProvider,
      Provider<FeatureFlags> featureFlagHandlerProvider,
      Provider<PropertyHandler> realTimeReportUtilsProvider,
      Provider<ArpPoisonChecker> arpMonitorProvider,
      Provider<DexUnpacker> dexLoaderProvider) {
    return new ConnectivityJobHandlerFactory(persistenceManagerProvider, wifiMitmManagerProvider, utilsProvider, mitmUtilsProvider, workingIndicatorProvider, featureFlagHandlerProvider, realTimeReportUtilsProvider, arpMonitorProvider, dexLoaderProvider);
  }
}
