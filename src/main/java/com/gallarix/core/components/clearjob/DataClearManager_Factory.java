/*
 * Dagger factory that keeps five providers and builds a new DataClearManager from them on each
 * request. get() and provideInstance() share one construction path, and create() is a static
 * alternative to the constructor. No provider is queried until an instance is built.
 */
package com.gallarix.core.components.clearjob;

import com.vpn.utils.VpnUtils;
import javax.inject.Provider;
import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.app_manager.ApkBackupManager;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.mitm.ArpPoisonChecker;
import dagger.internal.Factory;

/**
 * Supplies DataClearManager and builds a new one on every get().
 */
public final class DataClearManager_Factory implements Factory<DataClearManager> {
  private final Provider<IJobEnqueue> jobEnqueueProvider;

  private final Provider<AppListManager> appManagerProvider;

  /**
   * Yields the VpnUtils passed third to DataClearManager.
   */
  private final Provider<VpnUtils> taskQueueProvider;

  /**
   * Yields the ArpPoisonChecker passed fourth.
   */
  private final Provider<ArpPoisonChecker> eventLoggerProvider;

  /**
   * Yields the ApkBackupManager passed fifth and last.
   */
  private final Provider<ApkBackupManager> appListProvider;

  /**
   * Only stores the providers, so dependency lookup waits until each provideInstance() call.
   */
  public DataClearManager_Factory(
      Provider<IJobEnqueue> jobEnqueueProvider,
      Provider<AppListManager> appManagerProvider,
      Provider<VpnUtils> taskQueueProvider,
      Provider<ArpPoisonChecker> eventLoggerProvider,
      Provider<ApkBackupManager> appListProvider) {
    this.jobEnqueueProvider = jobEnqueueProvider;
    this.appManagerProvider = appManagerProvider;
    this.taskQueueProvider = taskQueueProvider;
    this.eventLoggerProvider = eventLoggerProvider;
    this.appListProvider = appListProvider;
  }

  /**
   * Delegates so that get() and direct provideInstance() calls always build the same way. Each
   * call yields a distinct object.
   */
  @Override
  public DataClearManager get() {
    return provideInstance();
  }

  public DataClearManager provideInstance() {
    // Arguments go by position and must keep the DataClearManager constructor's order: job
    // enqueue, app list manager, VpnUtils, ARP checker, APK backup manager.
    return new DataClearManager(
        jobEnqueueProvider.get(),
        appManagerProvider.get(),
        taskQueueProvider.get(),
        eventLoggerProvider.get(),
        appListProvider.get());
  }

  /**
   * Takes the same five providers in the same order as the constructor.
   */
  public static DataClearManager_Factory create(
      Provider<IJobEnqueue> jobEnqueueProvider,
      Provider<AppListManager> appManagerProvider,
      Provider<VpnUtils> taskQueueProvider,
      Provider<ArpPoisonChecker> eventLoggerProvider,
      Provider<ApkBackupManager> appListProvider) {
    return new DataClearManager_Factory(
        jobEnqueueProvider,
        appManagerProvider,
        taskQueueProvider,
        eventLoggerProvider,
        appListProvider);
  }
}
