package com.gallarix.core.components.jobs.appprocessing;

import com.gallarix.a.a.a_2;
import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.app_manager.ApkBackupManager;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.dagger.internal.Factory;

/**
 * Supplies ApkBackupJobHandler, building a new one on every get(); the class name does not reflect
 * that.
 */
public final class AppComponentFactory implements Factory<ApkBackupJobHandler> {
  private final a_2<AppListManager> appManagerHelperProvider;

  private final a_2<ApkBackupManager> appListProvider;

  /**
   * Names do not follow the types: configStoreProvider holds the JsonConverter, and
   * appListProvider holds the ApkBackupManager.
   */
  private final a_2<JsonConverter> configStoreProvider;

  public AppComponentFactory(
      a_2<AppListManager> appManagerHelperProvider,
      a_2<ApkBackupManager> appListProvider,
      a_2<JsonConverter> configStoreProvider) {
    this.appManagerHelperProvider = appManagerHelperProvider;
    this.appListProvider = appListProvider;
    this.configStoreProvider = configStoreProvider;
  }

  @Override
  public ApkBackupJobHandler get() {
    return provideInstance();
  }

  public ApkBackupJobHandler provideInstance() {
    // The argument order must match the ApkBackupJobHandler constructor: app list manager, APK
    // backup manager, JSON converter.
    return new ApkBackupJobHandler(
        appManagerHelperProvider.get(), appListProvider.get(), configStoreProvider.get());
  }

  public static AppComponentFactory create(
      a_2<AppListManager> appManagerHelperProvider,
      a_2<ApkBackupManager> appListProvider,
      a_2<JsonConverter> configStoreProvider) {
    return new AppComponentFactory(
        appManagerHelperProvider, appListProvider, configStoreProvider);
  }
}
