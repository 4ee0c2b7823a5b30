/*
 * Dagger factory that stores nine providers and, on each get(), takes one value from every
 * provider and passes them to a new Utils. Nothing is resolved at construction. Each get() queries
 * all nine providers again, so repeated calls give separate Utils objects whose dependencies are
 * shared only as far as each provider's scope allows.
 */
package com.gallarix.core.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import javax.inject.Provider;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.configuration.VPNSettingsProvider;
import dagger.internal.Factory;

public final class Utils_Factory implements Factory<Utils> {
  private final Provider<Context> ctxProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<WifiManager> wifiManagerProvider;

  /**
   * Supplies the DeviceSettings instance that goes fourth into the Utils constructor.
   */
  private final Provider<DeviceSettings> persistenceManagerProvider;

  private final Provider<TelephonyManager> telephonyManagerProvider;

  /**
   * Supplies the VPNSettingsProvider instance, passed sixth to Utils.
   */
  private final Provider<VPNSettingsProvider> providerProvider;

  private final Provider<PackageManager> packageManagerProvider;

  private final Provider<CommonUtils> commonUtilsProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  /**
   * Only stores the providers and calls none of them, so a provider that cannot yet produce its
   * value does not fail until get().
   */
  public Utils_Factory(
      Provider<Context> ctxProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<WifiManager> wifiManagerProvider,
      Provider<DeviceSettings> persistenceManagerProvider,
      Provider<TelephonyManager> telephonyManagerProvider,
      Provider<VPNSettingsProvider> providerProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<CommonUtils> commonUtilsProvider,
      Provider<NetworkUtils> networkUtilsProvider) {
    this.ctxProvider = ctxProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.wifiManagerProvider = wifiManagerProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.telephonyManagerProvider = telephonyManagerProvider;
    this.providerProvider = providerProvider;
    this.packageManagerProvider = packageManagerProvider;
    this.commonUtilsProvider = commonUtilsProvider;
    this.networkUtilsProvider = networkUtilsProvider;
  }

  @Override
  public Utils get() {
    // Values are passed by position in the Utils constructor's order. The providers are queried
    // left to right, so any side effect of one provider runs before the next.
    return new Utils(
        ctxProvider.get(),
        connectivityManagerProvider.get(),
        wifiManagerProvider.get(),
        persistenceManagerProvider.get(),
        telephonyManagerProvider.get(),
        providerProvider.get(),
        packageManagerProvider.get(),
        commonUtilsProvider.get(),
        networkUtilsProvider.get());
  }

  /**
   * Static entry point equal to calling the constructor with the same nine providers in the same
   * order.
   */
  public static Utils_Factory create(
      Provider<Context> ctxProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<WifiManager> wifiManagerProvider,
      Provider<DeviceSettings> persistenceManagerProvider,
      Provider<TelephonyManager> telephonyManagerProvider,
      Provider<VPNSettingsProvider> providerProvider,
      Provider<PackageManager> packageManagerProvider,
      Provider<CommonUtils> commonUtilsProvider,
      Provider<NetworkUtils> networkUtilsProvider) {
    return new Utils_Factory(
        ctxProvider,
        connectivityManagerProvider,
        wifiManagerProvider,
        persistenceManagerProvider,
        telephonyManagerProvider,
        providerProvider,
        packageManagerProvider,
        commonUtilsProvider,
        networkUtilsProvider);
  }
}
