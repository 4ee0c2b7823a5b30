package com.gallarix.core.components.connectivity.jobs;

import com.gallarix.a.a.a_2;
import com.gallarix.core.common.DexUnpacker;
import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.IMitmUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.mitm.ArpPoisonChecker;
import com.gallarix.core.mitm.MitmScheduler;
import com.gallarix.core.mitm.PropertyHandler;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.dagger.internal.Factory;

/**
 * Builds ConnectivityJobHandler. Each get() resolves eight of the providers and constructs a new
 * handler.
 */
public final class ConnectivityJobHandlerFactory implements Factory<ConnectivityJobHandler> {
  private final a_2<DeviceSettings> persistenceManagerProvider;

  private final a_2<MitmScheduler> wifiMitmManagerProvider;

  private final a_2<Utils> utilsProvider;

  private final a_2<IMitmUtils> mitmUtilsProvider;

  private final a_2<StatusNotifier> workingIndicatorProvider;

  private final a_2<FeatureFlags> featureFlagHandlerProvider;

  private final a_2<PropertyHandler> realTimeReportUtilsProvider;

  private final a_2<ArpPoisonChecker> arpMonitorProvider;

  private final a_2<DexUnpacker> dexLoaderProvider;

  public ConnectivityJobHandlerFactory(
      a_2<DeviceSettings> persistenceManagerProvider,
      a_2<MitmScheduler> wifiMitmManagerProvider,
      a_2<Utils> utilsProvider,
      a_2<IMitmUtils> mitmUtilsProvider,
      a_2<StatusNotifier> workingIndicatorProvider,
      a_2<FeatureFlags> featureFlagHandlerProvider,
      a_2<PropertyHandler> realTimeReportUtilsProvider,
      a_2<ArpPoisonChecker> arpMonitorProvider,
      a_2<DexUnpacker> dexLoaderProvider) {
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
      a_2<DeviceSettings> persistenceManagerProvider,
      a_2<MitmScheduler> wifiMitmManagerProvider,
      a_2<Utils> utilsProvider,
      a_2<IMitmUtils> mitmUtilsProvider,
      a_2<StatusNotifier> workingIndicatorProvider,
      a_2<FeatureFlags> featureFlagHandlerProvider,
      a_2<PropertyHandler> realTimeReportUtilsProvider,
      a_2<ArpPoisonChecker> arpMonitorProvider,
      a_2<DexUnpacker> dexLoaderProvider) {
    return new ConnectivityJobHandlerFactory(persistenceManagerProvider, wifiMitmManagerProvider, utilsProvider, mitmUtilsProvider, workingIndicatorProvider, featureFlagHandlerProvider, realTimeReportUtilsProvider, arpMonitorProvider, dexLoaderProvider);
  }
}
