package com.gallarix.core.components.logsupload;

import android.content.Context;

import com.b.a.b_2;
import com.gallarix.a.a.a_2;
import com.gallarix.core.common.http.MtpHttpClient;
import com.gallarix.core.common.logging.LogCatCollector;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.PropertiesUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.server.LocalServerService;
import com.gallarix.dagger.internal.Factory;

/**
 * Despite its name, this factory builds LogsUploaderJob. Every get() resolves the providers and
 * constructs a new job.
 */
public final class NetworkObserverFactory implements Factory<LogsUploaderJob> {

  private final a_2<Context> contextProvider;
  private final a_2<MtpHttpClient> httpClientProvider;
  private final a_2<LocalServerService> localServerServiceProvider;
  private final a_2<DeviceSettings> persistenceManagerProvider;
  private final a_2<PropertiesUtils> propertiesUtilsProvider;
  private final a_2<VPNSettingsProvider> vpnSettingsProvider;
  private final a_2<b_2> sdkProvider;
  private final a_2<Utils> utilsProvider;
  private final a_2<UriObserver> uriObserverProvider;
  private final a_2<LogCatCollector> logConfigProvider;

  /**
   * Parameter order differs from field order. newInstance passes values in this parameter order,
   * which has to match the LogsUploaderJob constructor.
   */
  public NetworkObserverFactory(
      a_2<Context> contextProvider,
      a_2<MtpHttpClient> httpClientProvider,
      a_2<LogCatCollector> logConfigProvider,
      a_2<VPNSettingsProvider> vpnSettingsProvider,
      a_2<Utils> utilsProvider,
      a_2<LocalServerService> localServerServiceProvider,
      a_2<DeviceSettings> persistenceManagerProvider,
      a_2<PropertiesUtils> propertiesUtilsProvider,
      a_2<UriObserver> uriObserverProvider,
      a_2<b_2> sdkProvider) {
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
  public static NetworkObserverFactory create(a_2<Context> contextProvider,
      a_2<MtpHttpClient> httpClientProvider,
      a_2<LogCatCollector> logConfigProvider,
      a_2<VPNSettingsProvider> vpnSettingsProvider,
      a_2<Utils> utilsProvider,
      a_2<LocalServerService> localServerServiceProvider,
      a_2<DeviceSettings> persistenceManagerProvider,
      a_2<PropertiesUtils> propertiesUtilsProvider,
      a_2<UriObserver> uriObserverProvider,
      a_2<b_2> sdkProvider) {
    return new NetworkObserverFactory(contextProvider,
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
