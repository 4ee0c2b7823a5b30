/*
 * Dagger factory that builds FileScanner instances. The constructor and create only store eight
 * Providers. Each get or provide call creates a new FileScanner with its own executor and an unset
 * Context, then fills its fields one by one through FileScannerMembersInjector.
 */
package com.gallarix.sdk;

import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.common.utils.IPolicyUtils;
import com.gallarix.core.common.utils.ODDUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.dao.ScannedFilesDao;
import com.gallarix.core.policy.PolicyApiHandler;
import com.gallarix.core.policy.threatfactors.AppThreatFactorsCache;
import dagger.internal.Factory;
import javax.inject.Provider;
import com.gallarix.sdk.settings.SdkConfigStore;

public final class FileScannerFactory implements Factory<FileScanner> {
  /**
   * Each field holds a Provider, not a dependency; nothing is resolved until provide runs.
   */
  private final Provider<SdkConfigStore> appSettingsProvider;

  private final Provider<Utils> utilsProvider;

  private final Provider<IPolicyUtils> policyUtilsProvider;

  private final Provider<PolicyApiHandler> policyServiceProvider;

  private final Provider<ODDUtils> oddUtilsProvider;

  private final Provider<AppListManager> appManagerProvider;

  private final Provider<AppThreatFactorsCache> threatFactorsCacheProvider;

  private final Provider<ScannedFilesDao> scannedFilesStoreProvider;

  /**
   * Stores the providers without calling them, so building the factory never creates a dependency.
   */
  public FileScannerFactory(
      Provider<SdkConfigStore> appSettingsProvider,
      Provider<Utils> utilsProvider,
      Provider<IPolicyUtils> policyUtilsProvider,
      Provider<PolicyApiHandler> policyServiceProvider,
      Provider<ODDUtils> oddUtilsProvider,
      Provider<AppListManager> appManagerProvider,
      Provider<AppThreatFactorsCache> threatFactorsCacheProvider,
      Provider<ScannedFilesDao> scannedFilesStoreProvider) {
    this.appSettingsProvider = appSettingsProvider;
    this.utilsProvider = utilsProvider;
    this.policyUtilsProvider = policyUtilsProvider;
    this.policyServiceProvider = policyServiceProvider;
    this.oddUtilsProvider = oddUtilsProvider;
    this.appManagerProvider = appManagerProvider;
    this.threatFactorsCacheProvider = threatFactorsCacheProvider;
    this.scannedFilesStoreProvider = scannedFilesStoreProvider;
  }

  /**
   * Delegates to provide, so every get returns a new FileScanner.
   */
  @Override
  public FileScanner get() {
    return provide();
  }

  /**
   * The injections can run in any order because each sets its own field; all of them must finish
   * before scanFile, which reads utils and appSettings at once.
   */
  public FileScanner provide() {
    FileScanner instance = new FileScanner();
    FileScannerMembersInjector.injectAppSettings(instance, appSettingsProvider.get());
    FileScannerMembersInjector.injectUtils(instance, utilsProvider.get());
    FileScannerMembersInjector.injectPolicyUtils(instance, policyUtilsProvider.get());
    FileScannerMembersInjector.injectPolicyService(instance, policyServiceProvider.get());
    FileScannerMembersInjector.injectOddUtils(instance, oddUtilsProvider.get());
    FileScannerMembersInjector.injectAppManager(instance, appManagerProvider.get());
    FileScannerMembersInjector.injectThreatFactorsCache(instance, threatFactorsCacheProvider.get());
    FileScannerMembersInjector.injectScannedFilesStore(instance, scannedFilesStoreProvider.get());
    return instance;
  }

  /**
   * Static entry point with the same arguments as the constructor, in the same order.
   */
  public static FileScannerFactory create(
      Provider<SdkConfigStore> appSettingsProvider,
      Provider<Utils> utilsProvider,
      Provider<IPolicyUtils> policyUtilsProvider,
      Provider<PolicyApiHandler> policyServiceProvider,
      Provider<ODDUtils> oddUtilsProvider,
      Provider<AppListManager> appManagerProvider,
      Provider<AppThreatFactorsCache> threatFactorsCacheProvider,
      Provider<ScannedFilesDao> scannedFilesStoreProvider) {
    return new FileScannerFactory(
        appSettingsProvider,
        utilsProvider,
        policyUtilsProvider,
        policyServiceProvider,
        oddUtilsProvider,
        appManagerProvider,
        threatFactorsCacheProvider,
        scannedFilesStoreProvider);
  }
}
