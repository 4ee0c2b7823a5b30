/*
 * Dagger factory that builds DeviceStatisticsUtils through its four-argument constructor. Each
 * get() asks every provider for its value at that moment and returns a new instance, so no
 * instance is cached here. create is a static shorthand for the constructor.
 */
package com.gallarix.core.common.utils;

import javax.inject.Provider;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.http.IAjaxUtils;
import com.gallarix.core.configuration.VPNSettingsProvider;
import dagger.internal.Factory;

public final class DeviceStatisticsUtils_Factory implements Factory<DeviceStatisticsUtils> {
  private final Provider<VPNSettingsProvider> vpnSettingsProvider;

  private final Provider<Utils> utilsProvider;

  private final Provider<IAjaxUtils> simpleAjaxUtilsProvider;

  private final Provider<DeviceSettings> persistenceManagerProvider;

  public DeviceStatisticsUtils_Factory(
      Provider<VPNSettingsProvider> vpnSettingsProvider,
      Provider<Utils> utilsProvider,
      Provider<IAjaxUtils> simpleAjaxUtilsProvider,
      Provider<DeviceSettings> persistenceManagerProvider) {
    this.vpnSettingsProvider = vpnSettingsProvider;
    this.utilsProvider = utilsProvider;
    this.simpleAjaxUtilsProvider = simpleAjaxUtilsProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
  }

  @Override
  public DeviceStatisticsUtils get() {
    return new DeviceStatisticsUtils(
        vpnSettingsProvider.get(),
        utilsProvider.get(),
        simpleAjaxUtilsProvider.get(),
        persistenceManagerProvider.get());
  }

  public static DeviceStatisticsUtils_Factory create(
      Provider<VPNSettingsProvider> vpnSettingsProvider,
      Provider<Utils> utilsProvider,
      Provider<IAjaxUtils> simpleAjaxUtilsProvider,
      Provider<DeviceSettings> persistenceManagerProvider) {
    return new DeviceStatisticsUtils_Factory(
        vpnSettingsProvider, utilsProvider, simpleAjaxUtilsProvider, persistenceManagerProvider);
  }
}
