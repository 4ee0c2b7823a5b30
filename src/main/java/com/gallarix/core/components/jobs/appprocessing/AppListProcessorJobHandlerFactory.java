/*
 * Dagger factory that gathers eleven providers and builds an AppListProcessorJobHandler from one
 * value of each on every request. The constructor and create() only store the providers. All
 * lookups happen in provideInstance(), which get() calls, so two requests produce two handlers
 * whose shared dependencies depend on each provider's scope. Arguments are positional and must
 * match the handler constructor's order.
 */
package com.gallarix.core.components.jobs.appprocessing;

import javax.inject.Provider;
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
import dagger.internal.Factory;

public final class AppListProcessorJobHandlerFactory
    implements Factory<AppListProcessorJobHandler> {
  private final Provider<AppListManager> appManagerHelperProvider;

  private final Provider<Utils> utilsProvider;

  /**
   * Yields the StatusNotifier passed third to the handler.
   */
  private final Provider<StatusNotifier> settingsProvider;

  private final Provider<DeviceSettings> persistenceManagerProvider;

  private final Provider<DatabaseHolder> databaseHandlerProvider;

  /**
   * Yields the RetrySendMsgManager, the sixth argument.
   */
  private final Provider<RetrySendMsgManager> retryMessageRepositoryProvider;

  /**
   * Yields the EventMsgQueueJob, the seventh argument.
   */
  private final Provider<EventMsgQueueJob> retryMessageHandlerProvider;

  /**
   * Yields the RetrySendMsgHandlerFactory, the eighth argument.
   */
  private final Provider<RetrySendMsgHandlerFactory> retryMessageTimerProvider;

  /**
   * Yields the BulkModeTracker, the ninth argument.
   */
  private final Provider<BulkModeTracker> appStateTrackerProvider;

  /**
   * Yields the ApkBackupManager, the tenth argument.
   */
  private final Provider<ApkBackupManager> appListProvider;

  /**
   * Yields the INotificationHelperUtil, the eleventh and last argument. Since this is an interface
   * type, the concrete class comes from whatever binding backs this provider.
   */
  private final Provider<INotificationHelperUtil> notificationHelperProvider;

  /**
   * Stores each provider without calling it, so a binding that fails only shows up when a handler
   * is built.
   */
  public AppListProcessorJobHandlerFactory(
      Provider<AppListManager> appManagerHelperProvider,
      Provider<Utils> utilsProvider,
      Provider<StatusNotifier> settingsProvider,
      Provider<DeviceSettings> persistenceManagerProvider,
      Provider<DatabaseHolder> databaseHandlerProvider,
      Provider<RetrySendMsgManager> retryMessageRepositoryProvider,
      Provider<EventMsgQueueJob> retryMessageHandlerProvider,
      Provider<RetrySendMsgHandlerFactory> retryMessageTimerProvider,
      Provider<BulkModeTracker> appStateTrackerProvider,
      Provider<ApkBackupManager> appListProvider,
      Provider<INotificationHelperUtil> notificationHelperProvider) {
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

  /**
   * Delegates to provideInstance() so both public paths build the handler identically.
   */
  @Override
  public AppListProcessorJobHandler get() {
    return provideInstance();
  }

  public AppListProcessorJobHandler provideInstance() {
    // Providers are called left to right in the same order as the fields, so any provider with
    // side effects runs in that sequence. A provider that throws stops construction before the
    // later providers are queried.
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
   * Static shortcut taking the same eleven providers in constructor order and returning a new
   * factory on each call.
   */
  public static AppListProcessorJobHandlerFactory create(
      Provider<AppListManager> appManagerHelperProvider,
      Provider<Utils> utilsProvider,
      Provider<StatusNotifier> settingsProvider,
      Provider<DeviceSettings> persistenceManagerProvider,
      Provider<DatabaseHolder> databaseHandlerProvider,
      Provider<RetrySendMsgManager> retryMessageRepositoryProvider,
      Provider<EventMsgQueueJob> retryMessageHandlerProvider,
      Provider<RetrySendMsgHandlerFactory> retryMessageTimerProvider,
      Provider<BulkModeTracker> appStateTrackerProvider,
      Provider<ApkBackupManager> appListProvider,
      Provider<INotificationHelperUtil> notificationHelperProvider) {
    return new AppListProcessorJobHandlerFactory(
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
