package com.gallarix.core.components.logsupload;

import android.content.Context;

import com.vpn.utils.VpnUtils;
import javax.inject.Provider;
import com.gallarix.core.common.http.MtpHttpClient;
import com.gallarix.core.common.logging.LogCatCollector;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.PropertiesUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.server.LocalServerService;
import dagger.internal.Factory;

/**
 * Every get() resolves the providers and constructs a new job.
 */
public final class LogsUploaderJobFactory implements Factory<LogsUploaderJob> {

  private final Provider<Context> contextProvider;
  private final Provider<MtpHttpClient> httpClientProvider;
  private final Provider<LocalServerService> localServerServiceProvider;
  private final Provider<DeviceSettings> persistenceManagerProvider;
  private final Provider<PropertiesUtils> propertiesUtilsProvider;
  private final Provider<VPNSettingsProvider> vpnSettingsProvider;
  private final Provider<VpnUtils> sdkProvider;
  private final Provider<Utils> utilsProvider;
  private final Provider<UriObserver> uriObserverProvider;
  private final Provider<LogCatCollector> logConfigProvider;

  /**
   * Parameter order differs from field order. newInstance passes values in this parameter order,
   * which has to match the LogsUploaderJob constructor.
   */
  public LogsUploaderJobFactory(
      Provider<Context> contextProvider,
      Provider<MtpHttpClient> httpClientProvider,
      Provider<LogCatCollector> logConfigProvider,
      Provider<VPNSettingsProvider> vpnSettingsProvider,
      Provider<Utils> utilsProvider,
      Provider<LocalServerService> localServerServiceProvider,
      Provider<DeviceSettings> persistenceManagerProvider,
      Provider<PropertiesUtils> propertiesUtilsProvider,
      Provider<UriObserver> uriObserverProvider,
      Provider<VpnUtils> sdkProvider) {
    this.contextProvider = contextProvider;
    this.httpClientProvider = httpClientProvider;
    this.logConfigProvider = logConfigProvider;
    this.vpnSettingsProvider = vpnSettingsProvider;
    this.utilsProvider = utilsProvider;
    this.localServerServiceProvider = localServerServiceProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.propertiesUtilsProvider = propertiesUtilsProvider;
    this.uriObserverProvider = uriObserverProvider;
    this.sdkProvider = sdkProvider;
  }

  @Override
  public LogsUploaderJob get() {
    return newInstance();
  }

  public LogsUploaderJob newInstance() {
    // The HTTP client is handed over as its provider, unresolved, so the job decides when to call
    // get() on it. Every other dependency is resolved here.
    return new LogsUploaderJob(contextProvider.get(),
        httpClientProvider,
        logConfigProvider.get(),
        vpnSettingsProvider.get(),
        utilsProvider.get(),
        localServerServiceProvider.get(),
        persistenceManagerProvider.get(),
        propertiesUtilsProvider.get(),
        uriObserverProvider.get(),
        sdkProvider.get()
    );
  }

  /**
   * Static equivalent of the constructor, with identical parameter order.
   */
  public static LogsUploaderJobFactory create(Provider<Context> contextProvider,
      Provider<MtpHttpClient> httpClientProvider,
      Provider<LogCatCollector> logConfigProvider,
      Provider<VPNSettingsProvider> vpnSettingsProvider,
      Provider<Utils> utilsProvider,
      Provider<LocalServerService> localServerServiceProvider,
      Provider<DeviceSettings> persistenceManagerProvider,
      Provider<PropertiesUtils> propertiesUtilsProvider,
      Provider<UriObserver> uriObserverProvider,
      Provider<VpnUtils> sdkProvider) {
    return new LogsUploaderJobFactory(contextProvider,
        httpClientProvider,
        logConfigProvider,
        vpnSettingsProvider,
        utilsProvider, localServerServiceProvider,
        persistenceManagerProvider,
        propertiesUtilsProvider,
        uriObserverProvider,
        sdkProvider
    );
  }
}
