package com.gallarix.core.components.jobs.appprocessing;

import com.gallarix.a.a.a_2;
import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.app_manager.ApkBackupManager;
import com.gallarix.core.app_manager.BulkModeTracker;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.INotificationHelperUtil;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.db.DatabaseHolder;
import com.gallarix.core.retry_msg.EventMsgQueueJob;
import com.gallarix.core.retry_msg.RetrySendMsgHandlerFactory;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.dagger.internal.Factory;

/**
 * Supplies AppListProcessorJobHandler. Each get() builds a new handler and fetches all eleven
 * dependencies again; nothing is cached.
 */
public final class ServiceComponentFactory
    implements Factory<AppListProcessorJobHandler> {
  private final a_2<AppListManager> appManagerHelperProvider;

  private final a_2<Utils> utilsProvider;

  /**
   * Several field names do not match their types. settingsProvider yields StatusNotifier,
   * retryMessageRepositoryProvider yields RetrySendMsgManager, retryMessageHandlerProvider yields
   * EventMsgQueueJob, retryMessageTimerProvider yields RetrySendMsgHandlerFactory,
   * appStateTrackerProvider yields BulkModeTracker, and appListProvider yields ApkBackupManager.
   */
  private final a_2<StatusNotifier> settingsProvider;

  private final a_2<DeviceSettings> persistenceManagerProvider;

  private final a_2<DatabaseHolder> databaseHandlerProvider;

  private final a_2<RetrySendMsgManager> retryMessageRepositoryProvider;

  private final a_2<EventMsgQueueJob> retryMessageHandlerProvider;

  private final a_2<RetrySendMsgHandlerFactory> retryMessageTimerProvider;

  private final a_2<BulkModeTracker> appStateTrackerProvider;

  private final a_2<ApkBackupManager> appListProvider;

  private final a_2<INotificationHelperUtil> notificationHelperProvider;

  public ServiceComponentFactory(
      a_2<AppListManager> appManagerHelperProvider,
      a_2<Utils> utilsProvider,
      a_2<StatusNotifier> settingsProvider,
      a_2<DeviceSettings> persistenceManagerProvider,
      a_2<DatabaseHolder> databaseHandlerProvider,
      a_2<RetrySendMsgManager> retryMessageRepositoryProvider,
      a_2<EventMsgQueueJob> retryMessageHandlerProvider,
      a_2<RetrySendMsgHandlerFactory> retryMessageTimerProvider,
      a_2<BulkModeTracker> appStateTrackerProvider,
      a_2<ApkBackupManager> appListProvider,
      a_2<INotificationHelperUtil> notificationHelperProvider) {
    this.appManagerHelperProvider = appManagerHelperProvider;
    this.utilsProvider = utilsProvider;
    this.settingsProvider = settingsProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.databaseHandlerProvider = databaseHandlerProvider;
    this.retryMessageRepositoryProvider = retryMessageRepositoryProvider;
    this.retryMessageHandlerProvider = retryMessageHandlerProvider;
    this.retryMessageTimerProvider = retryMessageTimerProvider;
    this.appStateTrackerProvider = appStateTrackerProvider;
    this.appListProvider = appListProvider;
    this.notificationHelperProvider = notificationHelperProvider;
  }

  @Override
  public AppListProcessorJobHandler get() {
    return provideInstance();
  }

  public AppListProcessorJobHandler provideInstance() {
    // Arguments are positional, so this order has to track the AppListProcessorJobHandler
    // constructor exactly. Java evaluates them left to right, so the dependencies are also fetched
    // in this order.
    return new AppListProcessorJobHandler(
        appManagerHelperProvider.get(),
        utilsProvider.get(),
        settingsProvider.get(),
        persistenceManagerProvider.get(),
        databaseHandlerProvider.get(),
        retryMessageRepositoryProvider.get(),
        retryMessageHandlerProvider.get(),
        retryMessageTimerProvider.get(),
        appStateTrackerProvider.get(),
        appListProvider.get(),
        notificationHelperProvider.get());
  }

  /**
   * Keep this parameter list identical in order and types to the constructor's, since it only
   * forwards to it.
   */
  public static ServiceComponentFactory create(
      a_2<AppListManager> appManagerHelperProvider,
      a_2<Utils> utilsProvider,
      a_2<StatusNotifier> settingsProvider,
      a_2<DeviceSettings> persistenceManagerProvider,
      a_2<DatabaseHolder> databaseHandlerProvider,
      a_2<RetrySendMsgManager> retryMessageRepositoryProvider,
      a_2<EventMsgQueueJob> retryMessageHandlerProvider,
      a_2<RetrySendMsgHandlerFactory> retryMessageTimerProvider,
      a_2<BulkModeTracker> appStateTrackerProvider,
      a_2<ApkBackupManager> appListProvider,
      a_2<INotificationHelperUtil> notificationHelperProvider) {
    return new ServiceComponentFactory(
        appManagerHelperProvider,
        utilsProvider,
        settingsProvider,
        persistenceManagerProvider,
        databaseHandlerProvider,
        retryMessageRepositoryProvider,
        retryMessageHandlerProvider,
        retryMessageTimerProvider,
        appStateTrackerProvider,
        appListProvider,
        notificationHelperProvider);
  }
}
