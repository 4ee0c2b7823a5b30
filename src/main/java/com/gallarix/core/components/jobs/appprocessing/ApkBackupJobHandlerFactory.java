/*
 * Dagger factory that holds providers for AppListManager, ApkBackupManager and JsonConverter.
 * Whenever an instance is requested, it passes one fresh value from each to the
 * ApkBackupJobHandler constructor.
 */
package com.gallarix.core.components.jobs.appprocessing;

import javax.inject.Provider;
import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.app_manager.ApkBackupManager;
import com.gallarix.core.json.JsonConverter;
import dagger.internal.Factory;

/**
 * Supplies ApkBackupJobHandler, building a new one on every get().
 */
public final class ApkBackupJobHandlerFactory implements Factory<ApkBackupJobHandler> {
  private final Provider<AppListManager> appManagerHelperProvider;

  private final Provider<ApkBackupManager> appListProvider;

  /**
   * Yields the JsonConverter passed third to ApkBackupJobHandler.
   */
  private final Provider<JsonConverter> configStoreProvider;

  public ApkBackupJobHandlerFactory(
      Provider<AppListManager> appManagerHelperProvider,
      Provider<ApkBackupManager> appListProvider,
      Provider<JsonConverter> configStoreProvider) {
    this.appManagerHelperProvider = appManagerHelperProvider;
    this.appListProvider = appListProvider;
    this.configStoreProvider = configStoreProvider;
  }

  @Override
  public ApkBackupJobHandler get() {
    return provideInstance();
  }

  /**
   * Providers are queried in constructor order: app list manager, backup manager, converter. get()
   * routes here so both entry points build the handler the same way.
   */
  public ApkBackupJobHandler provideInstance() {
    return new ApkBackupJobHandler(
        appManagerHelperProvider.get(), appListProvider.get(), configStoreProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the providers in the same order.
   */
  public static ApkBackupJobHandlerFactory create(
      Provider<AppListManager> appManagerHelperProvider,
      Provider<ApkBackupManager> appListProvider,
      Provider<JsonConverter> configStoreProvider) {
    return new ApkBackupJobHandlerFactory(
        appManagerHelperProvider, appListProvider, configStoreProvider);
  }
}
