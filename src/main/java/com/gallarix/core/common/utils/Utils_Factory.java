package com.gallarix.core.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.gallarix.a.a.a_2;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.dagger.internal.Factory;

/**
 * Every get() builds a new Utils and fetches all nine dependencies again. Nothing is cached in
 * this factory.
 */
public final class Utils_Factory implements Factory<Utils> {
  private final a_2<Context> ctxProvider;

  private final a_2<ConnectivityManager> connectivityManagerProvider;

  private final a_2<WifiManager> wifiManagerProvider;

  /**
   * Field names do not always follow the types: persistenceManagerProvider yields DeviceSettings,
   * and providerProvider yields VPNSettingsProvider.
   */
  private final a_2<DeviceSettings> persistenceManagerProvider;

  private final a_2<TelephonyManager> telephonyManagerProvider;

  private final a_2<VPNSettingsProvider> providerProvider;

  private final a_2<PackageManager> packageManagerProvider;

  private final a_2<CommonUtils> commonUtilsProvider;

  private final a_2<NetworkUtils> networkUtilsProvider;

  public Utils_Factory(
      a_2<Context> ctxProvider,
      a_2<ConnectivityManager> connectivityManagerProvider,
      a_2<WifiManager> wifiManagerProvider,
      a_2<DeviceSettings> persistenceManagerProvider,
      a_2<TelephonyManager> telephonyManagerProvider,
      a_2<VPNSettingsProvider> providerProvider,
      a_2<PackageManager> packageManagerProvider,
      a_2<CommonUtils> commonUtilsProvider,
      a_2<NetworkUtils> networkUtilsProvider) {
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
    // Arguments are passed by position, so this order must match the Utils constructor's parameter
    // order. Java evaluates them left to right, so the dependencies are fetched in this order.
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
   * Static counterpart of the constructor. Keep its parameter list and order identical to the
   * constructor's.
   */
  public static Utils_Factory create(
      a_2<Context> ctxProvider,
      a_2<ConnectivityManager> connectivityManagerProvider,
      a_2<WifiManager> wifiManagerProvider,
      a_2<DeviceSettings> persistenceManagerProvider,
      a_2<TelephonyManager> telephonyManagerProvider,
      a_2<VPNSettingsProvider> providerProvider,
      a_2<PackageManager> packageManagerProvider,
      a_2<CommonUtils> commonUtilsProvider,
      a_2<NetworkUtils> networkUtilsProvider) {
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
