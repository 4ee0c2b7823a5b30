package com.gallarix.core.components.connectivity.jobs;

import android.net.ConnectivityManager;

import javax.inject.Provider;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.mitm.MitmScheduler;
import com.gallarix.core.retry_msg.EventMsgQueueJob;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.server.LocalServerService;
import com.gallarix.core.status.ConnectivityUpdateManager;
import dagger.internal.Factory;

/**
 * Builds ConnectivityChangeJobHandler, not ConnectivityJobHandler. Each get() resolves all ten
 * providers and constructs a new handler.
 */
public final class ConnectivityJobFactory implements Factory<ConnectivityChangeJobHandler> {
  private final Provider<Utils> utilsProvider;

  private final Provider<DeviceSettings> persistenceManagerProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<MitmScheduler> wifiMitmManagerProvider;

  private final Provider<RetrySendMsgManager> retryMessageStoreProvider;

  private final Provider<EventMsgQueueJob> retryMessageSenderProvider;

  private final Provider<ConnectivityUpdateManager> reportManagerProvider;

  private final Provider<IJobEnqueue> jobEnqueueProvider;

  private final Provider<LocalServerService> localServerServiceProvider;

  /**
   * All ten providers have distinct type arguments, so swapping two of them here, in create or in
   * newInstance is a compile error rather than a silent mix-up.
   */
  public ConnectivityJobFactory(
      Provider<Utils> utilsProvider,
      Provider<DeviceSettings> persistenceManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<MitmScheduler> wifiMitmManagerProvider,
      Provider<RetrySendMsgManager> retryMessageStoreProvider,
      Provider<EventMsgQueueJob> retryMessageSenderProvider,
      Provider<ConnectivityUpdateManager> reportManagerProvider,
      Provider<IJobEnqueue> jobEnqueueProvider,
      Provider<LocalServerService> localServerServiceProvider) {
    this.utilsProvider = utilsProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.wifiMitmManagerProvider = wifiMitmManagerProvider;
    this.retryMessageStoreProvider = retryMessageStoreProvider;
    this.retryMessageSenderProvider = retryMessageSenderProvider;
    this.reportManagerProvider = reportManagerProvider;
    this.jobEnqueueProvider = jobEnqueueProvider;
    this.localServerServiceProvider = localServerServiceProvider;
  }

  @Override
  public ConnectivityChangeJobHandler get() {
    return newInstance();
  }

  public ConnectivityChangeJobHandler newInstance() {
    // Every dependency is resolved before construction, so the handler receives fixed instances
    // rather than providers.
    return new ConnectivityChangeJobHandler(
        utilsProvider.get(),
        persistenceManagerProvider.get(),
        networkUtilsProvider.get(),
        connectivityManagerProvider.get(),
        wifiMitmManagerProvider.get(),
        retryMessageStoreProvider.get(),
        retryMessageSenderProvider.get(),
        reportManagerProvider.get(),
        jobEnqueueProvider.get(),
        localServerServiceProvider.get()
    );
  }

  /**
   * Static equivalent of the constructor, taking the providers in the same order.
   */
  public static ConnectivityJobFactory create(
      Provider<Utils> utilsProvider,
      Provider<DeviceSettings> persistenceManagerProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<MitmScheduler> wifiMitmManagerProvider,
      Provider<RetrySendMsgManager> retryMessageStoreProvider,
      Provider<EventMsgQueueJob> retryMessageSenderProvider,
      Provider<ConnectivityUpdateManager> reportManagerProvider,
      Provider<IJobEnqueue> jobEnqueueProvider,
      Provider<LocalServerService> localServerServiceProvider) {
    return new ConnectivityJobFactory(utilsProvider, persistenceManagerProvider, networkUtilsProvider, connectivityManagerProvider, wifiMitmManagerProvider, retryMessageStoreProvider, retryMessageSenderProvider, reportManagerProvider, jobEnqueueProvider, localServerServiceProvider);
  }
}
