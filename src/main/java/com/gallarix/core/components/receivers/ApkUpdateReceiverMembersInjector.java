/*
 * Static setters that write each dependency straight into one of ApkUpdateReceiver's
 * package-private fields, one method per field. They must all run before onReceive reads the
 * fields, because any field not set stays null. The setters neither check their values nor depend
 * on being called in a particular order.
 */
package com.gallarix.core.components.receivers;

import com.gallarix.core.app_manager.ApkBackupManager;
import com.gallarix.core.app_manager.BulkModeTracker;
import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.components.packages.PackageHandler;

public final class ApkUpdateReceiverMembersInjector {
  public static void injectPackageHandler(ApkUpdateReceiver instance, PackageHandler packageHandler) {
    instance.packageHandler = packageHandler;
  }

  public static void injectAppManager(ApkUpdateReceiver instance, BulkModeTracker appManager) {
    instance.appManager = appManager;
  }

  /**
   * DeviceSettings goes into the appInventory field, which the receiver reads to get the bulk-mode
   * end time.
   */
  public static void injectAppInventory(ApkUpdateReceiver instance, DeviceSettings appInventory) {
    instance.appInventory = appInventory;
  }

  public static void injectCloudUpdater(ApkUpdateReceiver instance, AppListProcessorManager cloudUpdater) {
    instance.cloudUpdater = cloudUpdater;
  }

  public static void injectAppStateTracker(ApkUpdateReceiver instance, ApkBackupManager appStateTracker) {
    instance.appStateTracker = appStateTracker;
  }
}
