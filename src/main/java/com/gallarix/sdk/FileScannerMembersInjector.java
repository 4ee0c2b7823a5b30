/*
 * Assigns FileScanner's package-private dependency fields from outside the class. Each static
 * method casts its Object argument to FileScanner and sets one field. Passing any other type
 * throws ClassCastException, and the class must stay in FileScanner's package to reach those
 * fields.
 */
package com.gallarix.sdk;

import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.common.utils.IPolicyUtils;
import com.gallarix.core.common.utils.ODDUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.dao.ScannedFilesDao;
import com.gallarix.core.policy.PolicyApiHandler;
import com.gallarix.core.policy.threatfactors.AppThreatFactorsCache;
import com.gallarix.sdk.settings.SdkConfigStore;

public final class FileScannerMembersInjector {
  /**
   * Called by FileScannerFactory.provide; scanFile reads this field before any asynchronous work.
   */
  public static void injectAppSettings(Object instance, SdkConfigStore appSettings) {
    ((FileScanner) instance).appSettings = appSettings;
  }

  public static void injectUtils(Object instance, Utils utils) {
    ((FileScanner) instance).utils = utils;
  }

  public static void injectPolicyUtils(Object instance, IPolicyUtils policyUtils) {
    ((FileScanner) instance).policyUtils = policyUtils;
  }

  public static void injectPolicyService(Object instance, PolicyApiHandler policyService) {
    ((FileScanner) instance).policyService = policyService;
  }

  public static void injectOddUtils(Object instance, ODDUtils oddUtils) {
    ((FileScanner) instance).oddUtils = oddUtils;
  }

  public static void injectAppManager(Object instance, AppListManager appManager) {
    ((FileScanner) instance).appManager = appManager;
  }

  /**
   * Sets the cache that scanFileAsync reads before it calls the network.
   */
  public static void injectThreatFactorsCache(
      Object instance, AppThreatFactorsCache threatFactorsCache) {
    ((FileScanner) instance).threatFactorsCache = threatFactorsCache;
  }

  public static void injectScannedFilesStore(Object instance, ScannedFilesDao scannedFilesStore) {
    ((FileScanner) instance).scannedFilesStore = scannedFilesStore;
  }
}
