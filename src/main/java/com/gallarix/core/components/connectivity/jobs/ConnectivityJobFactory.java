package com.gallarix.core.components.connectivity.jobs;

import android.net.ConnectivityManager;

import com.gallarix.a.a.a_2;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.mitm.MitmScheduler;
import com.gallarix.core.retry_msg.EventMsgQueueJob;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.server.LocalServerService;
import com.gallarix.core.status.ConnectivityUpdateManager;
import com.gallarix.dagger.internal.Factory;

/**
 * Builds ConnectivityChangeJobHandler, not ConnectivityJobHandler. Each get() resolves all ten
 * providers and constructs a new handler.
 */
public final class ConnectivityJobFactory implements Factory<ConnectivityChangeJobHandler> {
  private final a_2<Utils> utilsProvider;

  private final a_2<DeviceSettings> persistenceManagerProvider;

  private final a_2<NetworkUtils> networkUtilsProvider;

  private final a_2<ConnectivityManager> connectivityManagerProvider;

  private final a_2<MitmScheduler> wifiMitmManagerProvider;

  private final a_2<RetrySendMsgManager> retryMessageStoreProvider;

  private final a_2<EventMsgQueueJob> retryMessageSenderProvider;

  private final a_2<ConnectivityUpdateManager> reportManagerProvider;

  private final a_2<IJobEnqueue> jobEnqueueProvider;

  private final a_2<LocalServerService> localServerServiceProvider;

  /**
   * All ten providers have distinct type arguments, so swapping two of them here, in create or in
   * newInstance is a compile error rather than a silent mix-up.
   */
  public ConnectivityJobFactory(
      a_2<Utils> utilsProvider,
      a_2<DeviceSettings> persistenceManagerProvider,
      a_2<NetworkUtils> networkUtilsProvider,
      a_2<ConnectivityManager> connectivityManagerProvider,
      a_2<MitmScheduler> wifiMitmManagerProvider,
      a_2<RetrySendMsgManager> retryMessageStoreProvider,
      a_2<EventMsgQueueJob> retryMessageSenderProvider,
      a_2<ConnectivityUpdateManager> reportManagerProvider,
      a_2<IJobEnqueue> jobEnqueueProvider,
      a_2<LocalServerService> localServerServiceProvider) {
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
      a_2<Utils> utilsProvider,
      a_2<DeviceSettings> persistenceManagerProvider,
      a_2<NetworkUtils> networkUtilsProvider,
      a_2<ConnectivityManager> connectivityManagerProvider,
      a_2<MitmScheduler> wifiMitmManagerProvider,
      a_2<RetrySendMsgManager> retryMessageStoreProvider,
      a_2<EventMsgQueueJob> retryMessageSenderProvider,
      a_2<ConnectivityUpdateManager> reportManagerProvider,
      a_2<IJobEnqueue> jobEnqueueProvider,
      a_2<LocalServerService> localServerServiceProvider) {
    return new ConnectivityJobFactory(utilsProvider, persistenceManagerProvider, networkUtilsProvider, connectivityManagerProvider, wifiMitmManagerProvider, retryMessageStoreProvider, retryMessageSenderProvider, reportManagerProvider, jobEnqueueProvider, localServerServiceProvider);
  }
}
