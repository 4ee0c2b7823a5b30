package com.gallarix.core.retry_msg;

import com.gallarix.a.a.a_2;
import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.retry_msg.impl.DeviceDetectedAttributesRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.GeneralRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.NetworkSecurityRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.PropertiesRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.RootDetectionRetryHandler;
import com.gallarix.core.retry_msg.impl.SMSPhishingRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.ServerDetectedAttributesRetrySendMsgHandler;
import com.gallarix.core.retry_msg.impl.ThreatListRetrySendMsgHandler;

/**
 * Static setters that assign RetrySendMsgHandlerFactory's package-private fields directly; this
 * class must stay in the same package as that factory.
 */
public final class RetrySendMsgHandlerFactory_MembersInjector implements com.gallarix.dagger.a_2<RetrySendMsgHandlerFactory> {
  /**
   * Each inject method overwrites one field with no null check; a null provider fails only when
   * getHandler reaches the matching type.
   */
  public static void injectGeneralHandlerProvider(RetrySendMsgHandlerFactory instance,
      a_2<GeneralRetrySendMsgHandler> generalHandlerProvider) {
    instance.generalHandlerProvider = generalHandlerProvider;
  }

  /**
   * App-list handlers are typed on the member-less AppListRetrySendMsgHandler interface.
   */
  public static void injectAppListHandlerProvider(RetrySendMsgHandlerFactory instance,
      a_2<AppListRetrySendMsgHandler> appListHandlerProvider) {
    instance.appListHandlerProvider = appListHandlerProvider;
  }

  public static void injectThreatListHandlerProvider(RetrySendMsgHandlerFactory instance,
      a_2<ThreatListRetrySendMsgHandler> threatListHandlerProvider) {
    instance.threatListHandlerProvider = threatListHandlerProvider;
  }

  public static void injectDeviceConfigurationHandlerProvider(RetrySendMsgHandlerFactory instance,
      a_2<DeviceConfigurationRetrySendMsgHandler> deviceConfigurationHandlerProvider) {
    instance.deviceConfigurationHandlerProvider = deviceConfigurationHandlerProvider;
  }

  public static void injectPropertiesHandlerProvider(RetrySendMsgHandlerFactory instance,
      a_2<PropertiesRetrySendMsgHandler> propertiesHandlerProvider) {
    instance.propertiesHandlerProvider = propertiesHandlerProvider;
  }

  public static void injectRootDetectionHandlerProvider(RetrySendMsgHandlerFactory instance,
      a_2<RootDetectionRetryHandler> rootDetectionHandlerProvider) {
    instance.rootDetectionHandlerProvider = rootDetectionHandlerProvider;
  }

  public static void injectPolicyHandlerProvider(RetrySendMsgHandlerFactory instance,
      a_2<PolicyRetrySendMsgHandler> policyHandlerProvider) {
    instance.policyHandlerProvider = policyHandlerProvider;
  }

  public static void injectOddHandlerProvider(RetrySendMsgHandlerFactory instance,
      a_2<OddRetrySendMsgHandler> oddHandlerProvider) {
    instance.oddHandlerProvider = oddHandlerProvider;
  }

  public static void injectServerAttributesHandlerProvider(RetrySendMsgHandlerFactory instance,
      a_2<ServerDetectedAttributesRetrySendMsgHandler> serverAttributesHandlerProvider) {
    instance.serverAttributesHandlerProvider = serverAttributesHandlerProvider;
  }

  /**
   * This single provider serves both SMS_LIST and SMS_SCAN in getHandler.
   */
  public static void injectSmsHandlerProvider(RetrySendMsgHandlerFactory instance,
      a_2<SMSPhishingRetrySendMsgHandler> smsHandlerProvider) {
    instance.smsHandlerProvider = smsHandlerProvider;
  }

  public static void injectDeviceDetectedAttributesHandlerProvider(RetrySendMsgHandlerFactory instance,
      a_2<DeviceDetectedAttributesRetrySendMsgHandler> deviceDetectedAttributesHandlerProvider) {
    instance.deviceDetectedAttributesHandlerProvider = deviceDetectedAttributesHandlerProvider;
  }

  public static void injectNetworkSecurityHandlerProvider(RetrySendMsgHandlerFactory instance,
      a_2<NetworkSecurityRetrySendMsgHandler> networkSecurityHandlerProvider) {
    instance.networkSecurityHandlerProvider = networkSecurityHandlerProvider;
  }

  /**
   * Takes a resolved FeatureFlags, not a provider; a factory keeps this object and picks up no
   * later replacement.
   */
  public static void injectSettings(RetrySendMsgHandlerFactory instance, FeatureFlags settings) {
    instance.settings = settings;
  }
}
