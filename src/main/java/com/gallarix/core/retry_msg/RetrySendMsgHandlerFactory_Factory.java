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
import com.gallarix.dagger.a.c_2;

/**
 * Builds RetrySendMsgHandlerFactory instances from thirteen providers. The twelve handler
 * providers are passed through unchanged; only the feature flags are resolved while building.
 */
public final class RetrySendMsgHandlerFactory_Factory implements c_2<RetrySendMsgHandlerFactory> {
  private final a_2<GeneralRetrySendMsgHandler> generalHandlerProvider;
  private final a_2<AppListRetrySendMsgHandler> appListHandlerProvider;
  private final a_2<ThreatListRetrySendMsgHandler> threatListHandlerProvider;
  private final a_2<DeviceConfigurationRetrySendMsgHandler> deviceConfigurationHandlerProvider;
  private final a_2<PropertiesRetrySendMsgHandler> propertiesHandlerProvider;
  private final a_2<RootDetectionRetryHandler> rootDetectionHandlerProvider;
  private final a_2<PolicyRetrySendMsgHandler> policyHandlerProvider;
  private final a_2<OddRetrySendMsgHandler> oddHandlerProvider;
  private final a_2<ServerDetectedAttributesRetrySendMsgHandler> serverAttributesHandlerProvider;
  private final a_2<SMSPhishingRetrySendMsgHandler> smsHandlerProvider;
  private final a_2<DeviceDetectedAttributesRetrySendMsgHandler> deviceDetectedAttributesHandlerProvider;
  private final a_2<NetworkSecurityRetrySendMsgHandler> networkSecurityHandlerProvider;
  private final a_2<FeatureFlags> settingsProvider;

  /**
   * Only stores the providers; nothing is resolved until newInstance() runs.
   */
  public RetrySendMsgHandlerFactory_Factory(a_2<GeneralRetrySendMsgHandler> generalHandlerProvider, a_2<AppListRetrySendMsgHandler> appListHandlerProvider, a_2<ThreatListRetrySendMsgHandler> threatListHandlerProvider, a_2<DeviceConfigurationRetrySendMsgHandler> deviceConfigurationHandlerProvider, a_2<PropertiesRetrySendMsgHandler> propertiesHandlerProvider, a_2<RootDetectionRetryHandler> rootDetectionHandlerProvider, a_2<PolicyRetrySendMsgHandler> policyHandlerProvider, a_2<OddRetrySendMsgHandler> oddHandlerProvider, a_2<ServerDetectedAttributesRetrySendMsgHandler> serverAttributesHandlerProvider, a_2<SMSPhishingRetrySendMsgHandler> smsHandlerProvider, a_2<DeviceDetectedAttributesRetrySendMsgHandler> deviceDetectedAttributesHandlerProvider, a_2<NetworkSecurityRetrySendMsgHandler> networkSecurityHandlerProvider, a_2<FeatureFlags> settingsProvider) {
    this.generalHandlerProvider = generalHandlerProvider;
    this.appListHandlerProvider = appListHandlerProvider;
    this.threatListHandlerProvider = threatListHandlerProvider;
    this.deviceConfigurationHandlerProvider = deviceConfigurationHandlerProvider;
    this.propertiesHandlerProvider = propertiesHandlerProvider;
    this.rootDetectionHandlerProvider = rootDetectionHandlerProvider;
    this.policyHandlerProvider = policyHandlerProvider;
    this.oddHandlerProvider = oddHandlerProvider;
    this.serverAttributesHandlerProvider = serverAttributesHandlerProvider;
    this.smsHandlerProvider = smsHandlerProvider;
    this.deviceDetectedAttributesHandlerProvider = deviceDetectedAttributesHandlerProvider;
    this.networkSecurityHandlerProvider = networkSecurityHandlerProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public RetrySendMsgHandlerFactory get() {
    // Never reuses an instance; each get() delegates to newInstance().
    return newInstance();
  }

  /**
   * Every call returns a new factory. Handler providers go in as-is, so each getHandler() call
   * resolves its handler at that time. FeatureFlags, by contrast, is resolved once here and stays
   * fixed for the life of the instance, so isAggregateAppListEnabled reads the flags object that
   * existed at build time.
   */
  public RetrySendMsgHandlerFactory newInstance() {
    RetrySendMsgHandlerFactory instance = new RetrySendMsgHandlerFactory();
    // Order among these calls does not matter: each sets a distinct field and none reads another.
    RetrySendMsgHandlerFactory_MembersInjector.injectGeneralHandlerProvider(instance, generalHandlerProvider);
    RetrySendMsgHandlerFactory_MembersInjector.injectAppListHandlerProvider(instance, appListHandlerProvider);
    RetrySendMsgHandlerFactory_MembersInjector.injectThreatListHandlerProvider(instance, threatListHandlerProvider);
    RetrySendMsgHandlerFactory_MembersInjector.injectDeviceConfigurationHandlerProvider(instance, deviceConfigurationHandlerProvider);
    RetrySendMsgHandlerFactory_MembersInjector.injectPropertiesHandlerProvider(instance, propertiesHandlerProvider);
    RetrySendMsgHandlerFactory_MembersInjector.injectRootDetectionHandlerProvider(instance, rootDetectionHandlerProvider);
    RetrySendMsgHandlerFactory_MembersInjector.injectPolicyHandlerProvider(instance, policyHandlerProvider);
    RetrySendMsgHandlerFactory_MembersInjector.injectOddHandlerProvider(instance, oddHandlerProvider);
    RetrySendMsgHandlerFactory_MembersInjector.injectServerAttributesHandlerProvider(instance, serverAttributesHandlerProvider);
    RetrySendMsgHandlerFactory_MembersInjector.injectSmsHandlerProvider(instance, smsHandlerProvider);
    RetrySendMsgHandlerFactory_MembersInjector.injectDeviceDetectedAttributesHandlerProvider(instance, deviceDetectedAttributesHandlerProvider);
    RetrySendMsgHandlerFactory_MembersInjector.injectNetworkSecurityHandlerProvider(instance, networkSecurityHandlerProvider);
    // Needs a resolved value rather than a provider, since the target field is typed FeatureFlags.
    RetrySendMsgHandlerFactory_MembersInjector.injectSettings(instance, settingsProvider.get());
    return instance;
  }

  /**
   * Static entry point equivalent to the constructor, taking the same thirteen providers in the
   * same order.
   */
  public static RetrySendMsgHandlerFactory_Factory create(a_2<GeneralRetrySendMsgHandler> generalHandlerProvider, a_2<AppListRetrySendMsgHandler> appListHandlerProvider, a_2<ThreatListRetrySendMsgHandler> threatListHandlerProvider, a_2<DeviceConfigurationRetrySendMsgHandler> deviceConfigurationHandlerProvider, a_2<PropertiesRetrySendMsgHandler> propertiesHandlerProvider, a_2<RootDetectionRetryHandler> rootDetectionHandlerProvider, a_2<PolicyRetrySendMsgHandler> policyHandlerProvider, a_2<OddRetrySendMsgHandler> oddHandlerProvider, a_2<ServerDetectedAttributesRetrySendMsgHandler> serverAttributesHandlerProvider, a_2<SMSPhishingRetrySendMsgHandler> smsHandlerProvider, a_2<DeviceDetectedAttributesRetrySendMsgHandler> deviceDetectedAttributesHandlerProvider, a_2<NetworkSecurityRetrySendMsgHandler> networkSecurityHandlerProvider, a_2<FeatureFlags> settingsProvider) {
    return new RetrySendMsgHandlerFactory_Factory(generalHandlerProvider, appListHandlerProvider, threatListHandlerProvider, deviceConfigurationHandlerProvider, propertiesHandlerProvider, rootDetectionHandlerProvider, policyHandlerProvider, oddHandlerProvider, serverAttributesHandlerProvider, smsHandlerProvider, deviceDetectedAttributesHandlerProvider, networkSecurityHandlerProvider, settingsProvider);
  }
}
