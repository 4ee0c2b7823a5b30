/*
 * Static setters that write each dependency into the package-private fields of
 * RetrySendMsgHandlerFactory, which requires this class to share its package. Twelve methods store
 * handler providers as objects without calling them, so resolution is deferred to getHandler.
 * injectSettings instead takes an already resolved FeatureFlags instance. Each method only
 * assigns, so calling one twice overwrites the field. Passing null leaves getHandler to throw
 * NullPointerException when that type is requested.
 */
package com.gallarix.core.retry_msg;

import javax.inject.Provider;
import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.retry_msg.impl.DeviceDetectedAttributesRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.GeneralRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.NetworkSecurityRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.PropertiesRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.RootDetectionRetryHandler;
import com.gallarix.core.retry_msg.impl.SMSPhishingRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.ServerDetectedAttributesRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.ThreatListRetrySendMsgHandler;

public final class RetrySendMsgHandlerFactory_MembersInjector {
  /**
   * Backs the GENERAL case of getHandler.
   */
  public static void injectGeneralHandlerProvider(RetrySendMsgHandlerFactory instance,
      Provider<GeneralRetrySendMsgHandler> generalHandlerProvider) {
    instance.generalHandlerProvider = generalHandlerProvider;
  }

  /**
   * Provider typed by the AppListRetrySendMsgHandler interface, used for APP_LIST.
   */
  public static void injectAppListHandlerProvider(RetrySendMsgHandlerFactory instance,
      Provider<AppListRetrySendMsgHandler> appListHandlerProvider) {
    instance.appListHandlerProvider = appListHandlerProvider;
  }

  /**
   * Backs THREAT_LIST; EventMsgHandlerFactory holds its own separate field for the same handler
   * type.
   */
  public static void injectThreatListHandlerProvider(RetrySendMsgHandlerFactory instance,
      Provider<ThreatListRetrySendMsgHandler> threatListHandlerProvider) {
    instance.threatListHandlerProvider = threatListHandlerProvider;
  }

  public static void injectDeviceConfigurationHandlerProvider(RetrySendMsgHandlerFactory instance,
      Provider<DeviceConfigurationRetrySendMsgHandler> deviceConfigurationHandlerProvider) {
    instance.deviceConfigurationHandlerProvider = deviceConfigurationHandlerProvider;
  }

  public static void injectPropertiesHandlerProvider(RetrySendMsgHandlerFactory instance,
      Provider<PropertiesRetrySendMsgHandler> propertiesHandlerProvider) {
    instance.propertiesHandlerProvider = propertiesHandlerProvider;
  }

  /**
   * Backs ROOT_DETECTION.
   */
  public static void injectRootDetectionHandlerProvider(RetrySendMsgHandlerFactory instance,
      Provider<RootDetectionRetryHandler> rootDetectionHandlerProvider) {
    instance.rootDetectionHandlerProvider = rootDetectionHandlerProvider;
  }

  public static void injectPolicyHandlerProvider(RetrySendMsgHandlerFactory instance,
      Provider<PolicyRetrySendMsgHandler> policyHandlerProvider) {
    instance.policyHandlerProvider = policyHandlerProvider;
  }

  /**
   * Backs the ODD case.
   */
  public static void injectOddHandlerProvider(RetrySendMsgHandlerFactory instance,
      Provider<OddRetrySendMsgHandler> oddHandlerProvider) {
    instance.oddHandlerProvider = oddHandlerProvider;
  }

  public static void injectServerAttributesHandlerProvider(RetrySendMsgHandlerFactory instance,
      Provider<ServerDetectedAttributesRetrySendMsgHandler> serverAttributesHandlerProvider) {
    instance.serverAttributesHandlerProvider = serverAttributesHandlerProvider;
  }

  /**
   * One provider serves both SMS_LIST and SMS_SCAN.
   */
  public static void injectSmsHandlerProvider(RetrySendMsgHandlerFactory instance,
      Provider<SMSPhishingRetrySendMsgHandler> smsHandlerProvider) {
    instance.smsHandlerProvider = smsHandlerProvider;
  }

  /**
   * Backs DEVICE_DETECTED_ATTRIBUTES, distinct from the server attributes provider above.
   */
  public static void injectDeviceDetectedAttributesHandlerProvider(RetrySendMsgHandlerFactory instance,
      Provider<DeviceDetectedAttributesRetrySendMsgHandler> deviceDetectedAttributesHandlerProvider) {
    instance.deviceDetectedAttributesHandlerProvider = deviceDetectedAttributesHandlerProvider;
  }

  public static void injectNetworkSecurityHandlerProvider(RetrySendMsgHandlerFactory instance,
      Provider<NetworkSecurityRetrySendMsgHandler> networkSecurityHandlerProvider) {
    instance.networkSecurityHandlerProvider = networkSecurityHandlerProvider;
  }

  /**
   * Takes a resolved FeatureFlags rather than a provider, so the flag source is fixed when the
   * factory is built. isAggregateAppListEnabled reads it each time it is asked about APP_LIST.
   */
  public static void injectSettings(RetrySendMsgHandlerFactory instance, FeatureFlags settings) {
    instance.settings = settings;
  }
}
