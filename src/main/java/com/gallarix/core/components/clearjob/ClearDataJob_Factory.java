package com.gallarix.core.components.clearjob;

import com.b.a.b_2;
import com.gallarix.a.a.a_2;
import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.app_manager.ApkBackupManager;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.mitm.ArpPoisonChecker;
import com.gallarix.dagger.internal.Factory;

/**
 * Despite its name, this factory supplies DataClearManager and builds a new one on every get().
 */
public final class ClearDataJob_Factory implements Factory<DataClearManager> {
  private final a_2<IJobEnqueue> jobEnqueueProvider;

  private final a_2<AppListManager> appManagerProvider;

  private final a_2<b_2> taskQueueProvider;

  /**
   * Field names do not follow the types: eventLoggerProvider holds the ArpPoisonChecker, and
   * appListProvider holds the ApkBackupManager.
   */
  private final a_2<ArpPoisonChecker> eventLoggerProvider;

  private final a_2<ApkBackupManager> appListProvider;

  public ClearDataJob_Factory(
      a_2<IJobEnqueue> jobEnqueueProvider,
      a_2<AppListManager> appManagerProvider,
      a_2<b_2> taskQueueProvider,
      a_2<ArpPoisonChecker> eventLoggerProvider,
      a_2<ApkBackupManager> appListProvider) {
    this.jobEnqueueProvider = jobEnqueueProvider;
    this.appManagerProvider = appManagerProvider;
    this.taskQueueProvider = taskQueueProvider;
    this.eventLoggerProvider = eventLoggerProvider;
    this.appListProvider = appListProvider;
  }

  @Override
  public DataClearManager get() {
    return provideInstance();
  }

  public DataClearManager provideInstance() {
    // Arguments go by position and must keep the DataClearManager constructor's order: job
    // enqueue, app list manager, b_2, ARP checker, APK backup manager.
    return new DataClearManager(
        jobEnqueueProvider.get(),
        appManagerProvider.get(),
        taskQueueProvider.get(),
        eventLoggerProvider.get(),
        appListProvider.get());
  }

  public static ClearDataJob_Factory create(
      a_2<IJobEnqueue> jobEnqueueProvider,
      a_2<AppListManager> appManagerProvider,
      a_2<b_2> taskQueueProvider,
      a_2<ArpPoisonChecker> eventLoggerProvider,
      a_2<ApkBackupManager> appListProvider) {
    return new ClearDataJob_Factory(
        jobEnqueueProvider,
        appManagerProvider,
        taskQueueProvider,
        eventLoggerProvider,
        appListProvider);
  }
}
