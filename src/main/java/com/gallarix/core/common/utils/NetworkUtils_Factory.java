/*
 * Dagger factory for NetworkUtils that holds one provider per dependency and builds a new
 * NetworkUtils on each get call. Eight dependencies are resolved at build time. The two HTTP
 * client providers, the tracker provider and the OkHttp builder provider are handed over
 * unresolved, so NetworkUtils decides when, and how often, to obtain them.
 */
package com.gallarix.core.common.utils;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import okhttp3.OkHttpClient;

import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.common.http.TrustAllHttpClient;
import com.gallarix.core.common.http.WookieHttpClient;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.dao.ThreatDao;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class NetworkUtils_Factory implements Factory<NetworkUtils> {
  /**
   * Passed to NetworkUtils as a provider, not an instance, so this factory never calls get on it.
   */
  private final Provider<WookieHttpClient> securedHttpClientProvider;

  /**
   * Also passed unresolved, so NetworkUtils decides which client it uses and when.
   */
  private final Provider<TrustAllHttpClient> insecureMtpHttpClientProvider;

  private final Provider<WifiManager> wifiManagerProvider;

  private final Provider<CommonUtils> commonUtilsProvider;

  private final Provider<ArpUtils> arpUtilsProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<ThreatDao> basicThreatDaoProvider;

  private final Provider<GeoLocationUtils> geoLocationUtilsProvider;

  private final Provider<DeviceSettings> persistenceManagerProvider;

  private final Provider<FeatureFlags> featureFlagHandlerProvider;

  /**
   * Passed unresolved as well, so this factory never resolves the tracker.
   */
  private final Provider<ITrackerUtils> crashTrackerUtilsProvider;

  /**
   * Passed as a provider so NetworkUtils can call get for each builder it needs. Whether each call
   * yields a new builder depends on the binding.
   */
  private final Provider<OkHttpClient.Builder> builderProvider;

  public NetworkUtils_Factory(
      Provider<WookieHttpClient> securedHttpClientProvider,
      Provider<TrustAllHttpClient> insecureMtpHttpClientProvider,
      Provider<WifiManager> wifiManagerProvider,
      Provider<CommonUtils> commonUtilsProvider,
      Provider<ArpUtils> arpUtilsProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<ThreatDao> basicThreatDaoProvider,
      Provider<GeoLocationUtils> geoLocationUtilsProvider,
      Provider<DeviceSettings> persistenceManagerProvider,
      Provider<FeatureFlags> featureFlagHandlerProvider,
      Provider<ITrackerUtils> crashTrackerUtilsProvider,
      Provider<OkHttpClient.Builder> builderProvider) {
    this.securedHttpClientProvider = securedHttpClientProvider;
    this.insecureMtpHttpClientProvider = insecureMtpHttpClientProvider;
    this.wifiManagerProvider = wifiManagerProvider;
    this.commonUtilsProvider = commonUtilsProvider;
    this.arpUtilsProvider = arpUtilsProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.basicThreatDaoProvider = basicThreatDaoProvider;
    this.geoLocationUtilsProvider = geoLocationUtilsProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.featureFlagHandlerProvider = featureFlagHandlerProvider;
    this.crashTrackerUtilsProvider = crashTrackerUtilsProvider;
    this.builderProvider = builderProvider;
  }

  @Override
  public NetworkUtils get() {
    // Arguments are positional. The eight get calls run in order every time this method runs, so
    // any side effect of creating those dependencies happens once per NetworkUtils built.
    return new NetworkUtils(
        securedHttpClientProvider,
        insecureMtpHttpClientProvider,
        wifiManagerProvider.get(),
        commonUtilsProvider.get(),
        arpUtilsProvider.get(),
        connectivityManagerProvider.get(),
        basicThreatDaoProvider.get(),
        geoLocationUtilsProvider.get(),
        persistenceManagerProvider.get(),
        featureFlagHandlerProvider.get(),
        crashTrackerUtilsProvider,
        builderProvider);
  }

  /**
   * Static entry point that wraps the same twelve providers without resolving any of them, so
   * nothing is obtained until get is called.
   */
  public static NetworkUtils_Factory create(
      Provider<WookieHttpClient> securedHttpClientProvider,
      Provider<TrustAllHttpClient> insecureMtpHttpClientProvider,
      Provider<WifiManager> wifiManagerProvider,
      Provider<CommonUtils> commonUtilsProvider,
      Provider<ArpUtils> arpUtilsProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<ThreatDao> basicThreatDaoProvider,
      Provider<GeoLocationUtils> geoLocationUtilsProvider,
      Provider<DeviceSettings> persistenceManagerProvider,
      Provider<FeatureFlags> featureFlagHandlerProvider,
      Provider<ITrackerUtils> crashTrackerUtilsProvider,
      Provider<OkHttpClient.Builder> builderProvider) {
      return new NetworkUtils_Factory(securedHttpClientProvider, insecureMtpHttpClientProvider, wifiManagerProvider, commonUtilsProvider, arpUtilsProvider, connectivityManagerProvider, basicThreatDaoProvider, geoLocationUtilsProvider, persistenceManagerProvider, featureFlagHandlerProvider, crashTrackerUtilsProvider, builderProvider);
  }
}
