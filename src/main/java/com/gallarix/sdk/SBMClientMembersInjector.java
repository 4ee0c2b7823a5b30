/*
 * Static setters that each assign one collaborator onto an existing SBMClientImpl. The client's
 * constructor reads utils, nativeApi, settings and scanner immediately after SdkInjector.inject
 * returns, so at least those four must be set by then. The other fields are first read in
 * initialize, the event handlers or the package-level entry points.
 */
package com.gallarix.sdk;

import com.gallarix.core.accessibility.CrashDialogDetector;
import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.applist.AppListProcessorManager;
import com.gallarix.core.common.http.IAjaxUtils;
import com.gallarix.core.common.utils.ForegroundServiceUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.jobs.dex.LoadDexScheduler;
import com.gallarix.core.components.clearjob.DataClearManager;
import com.gallarix.core.configuration.DeviceConfigurationManager;
import com.gallarix.core.mitm.MitmScheduler;
import com.gallarix.core.root.RootDetectionHelper;
import com.gallarix.core.root.RootDetectionScheduler;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.core.nativeapi.NativeApi;
import com.gallarix.core.policy.OddYaraDownloadScheduler;
import com.gallarix.core.retry_msg.EventMsgQueueJob;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.server.LocalServerService;
import com.gallarix.core.threats.ThreatManager;
import com.gallarix.core.threats.notifications.ThreatStatusNotifier;
import com.gallarix.sdk.settings.AuthorizationAttemptStore;
import com.gallarix.sdk.settings.SdkConfigStore;

/**
 * Each setter writes one package-private field of SBMClientImpl directly, so those fields must
 * stay non-private and this class must stay in com.gallarix.sdk. No setter checks for null; a
 * null stored here surfaces only when the client first uses that field.
 */
public final class SBMClientMembersInjector {
  /**
   * Read in the client constructor for the user agent log line and by the version, Android level
   * and threat key checks.
   */
  public static void setUtils(SBMClientImpl instance, Utils utils) {
    instance.utils = utils;
  }

  /**
   * Receives the API key and install id in the constructor and backs the first-run, detection and
   * cleared flags the client reads.
   */
  public static void setSettings(SBMClientImpl instance, SdkConfigStore settings) {
    instance.settings = settings;
  }

  public static void setServiceClient(SBMClientImpl instance, RootDetectionHelper serviceClient) {
    instance.serviceClient = serviceClient;
  }

  public static void setRetryHelper(SBMClientImpl instance, EventMsgQueueJob retryHelper) {
    instance.retryHelper = retryHelper;
  }

  public static void setDeviceConfigurationManager(SBMClientImpl instance,
      DeviceConfigurationManager deviceConfigurationManager) {
    instance.deviceConfigurationManager = deviceConfigurationManager;
  }

  public static void setThreatRepository(SBMClientImpl instance,
      ThreatManager threatRepository) {
    instance.threatRepository = threatRepository;
  }

  public static void setDetectionController(SBMClientImpl instance,
      DevicePropertiesScheduler detectionController) {
    instance.detectionController = detectionController;
  }

  public static void setRootDetectionController(SBMClientImpl instance,
      RootDetectionScheduler rootDetectionController) {
    instance.rootDetectionController = rootDetectionController;
  }

  public static void setRetryManager(SBMClientImpl instance, RetrySendMsgManager retryManager) {
    instance.retryManager = retryManager;
  }

  public static void setAppManager(SBMClientImpl instance, AppListManager appManager) {
    instance.appManager = appManager;
  }

  public static void setPolicyManager(SBMClientImpl instance,
      OddYaraDownloadScheduler policyManager) {
    instance.policyManager = policyManager;
  }

  public static void setLibraryUpgrader(SBMClientImpl instance,
      LoadDexScheduler libraryUpgrader) {
    instance.libraryUpgrader = libraryUpgrader;
  }

  public static void setAjaxUtils(SBMClientImpl instance, IAjaxUtils ajaxUtils) {
    instance.ajaxUtils = ajaxUtils;
  }

  public static void setThreatStatusNotifier(SBMClientImpl instance,
      ThreatStatusNotifier threatStatusNotifier) {
    instance.threatStatusNotifier = threatStatusNotifier;
  }

  /**
   * scanner.start runs in the client constructor, so this must be assigned before that point.
   */
  public static void setScanner(SBMClientImpl instance, ScanController scanner) {
    instance.scanner = scanner;
  }

  /**
   * Takes Object and casts, so a value of another type fails here with ClassCastException, while
   * null passes the cast.
   */
  public static void setFileScanner(SBMClientImpl instance, Object fileScanner) {
    instance.fileScanner = (FileScanner) fileScanner;
  }

  public static void setNetworkDetector(SBMClientImpl instance,
      MitmScheduler networkDetector) {
    instance.networkDetector = networkDetector;
  }

  public static void setDeviceEventHandler(SBMClientImpl instance,
      CrashDialogDetector deviceEventHandler) {
    instance.deviceEventHandler = deviceEventHandler;
  }

  public static void setSecurityNotifier(SBMClientImpl instance,
      AppListProcessorManager securityNotifier) {
    instance.securityNotifier = securityNotifier;
  }

  /**
   * stopAllServices is the only client method that tolerates a null here; addServerListener does
   * not check.
   */
  public static void setLocalServer(SBMClientImpl instance,
      LocalServerService localServer) {
    instance.localServer = localServer;
  }

  public static void setUpdateScheduler(SBMClientImpl instance,
      DataClearManager updateScheduler) {
    instance.updateScheduler = updateScheduler;
  }

  public static void setForegroundService(SBMClientImpl instance,
      ForegroundServiceUtils foregroundService) {
    instance.foregroundService = foregroundService;
  }

  /**
   * Read first in initialize for the grace period check, before any other collaborator is used
   * there.
   */
  public static void setAuthorizer(SBMClientImpl instance,
      AuthorizationAttemptStore authorizer) {
    instance.authorizer = authorizer;
  }

  /**
   * Must be set before the constructor's native check, which calls loadLibrary and reads both keys
   * from it.
   */
  public static void setNativeApi(SBMClientImpl instance, NativeApi nativeApi) {
    instance.nativeApi = nativeApi;
  }
}
