/*
 * Dagger Factory for RetrySendMsgHandlerFactory, which takes no constructor arguments and is
 * filled by field injection after construction. It holds thirteen providers. Twelve are handler
 * providers, handed to the new instance unresolved. The thirteenth is a FeatureFlags provider,
 * resolved once for each instance. get delegates to newInstance, so every call yields a new
 * RetrySendMsgHandlerFactory and nothing here caches. Adding a handler type means adding a
 * provider field, a constructor parameter, a create parameter and an inject call in newInstance,
 * in step with RetrySendMsgHandlerFactory_MembersInjector.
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
import dagger.internal.Factory;

public final class RetrySendMsgHandlerFactory_Factory implements Factory<RetrySendMsgHandlerFactory> {
  /**
   * Handler providers are stored as given and passed on without calling get, so no handler is
   * built while the factory is built.
   */
  private final Provider<GeneralRetrySendMsgHandler> generalHandlerProvider;
  private final Provider<AppListRetrySendMsgHandler> appListHandlerProvider;
  private final Provider<ThreatListRetrySendMsgHandler> threatListHandlerProvider;
  private final Provider<DeviceConfigurationRetrySendMsgHandler> deviceConfigurationHandlerProvider;
  private final Provider<PropertiesRetrySendMsgHandler> propertiesHandlerProvider;
  private final Provider<RootDetectionRetryHandler> rootDetectionHandlerProvider;
  private final Provider<PolicyRetrySendMsgHandler> policyHandlerProvider;
  private final Provider<OddRetrySendMsgHandler> oddHandlerProvider;
  private final Provider<ServerDetectedAttributesRetrySendMsgHandler> serverAttributesHandlerProvider;
  private final Provider<SMSPhishingRetrySendMsgHandler> smsHandlerProvider;
  private final Provider<DeviceDetectedAttributesRetrySendMsgHandler> deviceDetectedAttributesHandlerProvider;
  private final Provider<NetworkSecurityRetrySendMsgHandler> networkSecurityHandlerProvider;
  /**
   * Unlike the others, this provider is called in newInstance, once for each instance built.
   */
  private final Provider<FeatureFlags> settingsProvider;

  /**
   * Only stores the providers; constructing this class resolves no dependency.
   */
  public RetrySendMsgHandlerFactory_Factory(Provider<GeneralRetrySendMsgHandler> generalHandlerProvider, Provider<AppListRetrySendMsgHandler> appListHandlerProvider, Provider<ThreatListRetrySendMsgHandler> threatListHandlerProvider, Provider<DeviceConfigurationRetrySendMsgHandler> deviceConfigurationHandlerProvider, Provider<PropertiesRetrySendMsgHandler> propertiesHandlerProvider, Provider<RootDetectionRetryHandler> rootDetectionHandlerProvider, Provider<PolicyRetrySendMsgHandler> policyHandlerProvider, Provider<OddRetrySendMsgHandler> oddHandlerProvider, Provider<ServerDetectedAttributesRetrySendMsgHandler> serverAttributesHandlerProvider, Provider<SMSPhishingRetrySendMsgHandler> smsHandlerProvider, Provider<DeviceDetectedAttributesRetrySendMsgHandler> deviceDetectedAttributesHandlerProvider, Provider<NetworkSecurityRetrySendMsgHandler> networkSecurityHandlerProvider, Provider<FeatureFlags> settingsProvider) {
    this.generalHandlerProvider = generalHandlerProvider;
    // The app-list provider is typed by an interface, so whatever binding backs it decides which
    // implementation getHandler returns.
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

  /**
   * Returns a new instance on each call rather than a shared one.
   */
  @Override
  public RetrySendMsgHandlerFactory get() {
    return newInstance();
  }

  /**
   * The instance is constructed first and each field is assigned afterwards, since the target has
   * only a default constructor. Each inject call sets a distinct field, so their order does not
   * change the result.
   */
  public RetrySendMsgHandlerFactory newInstance() {
    RetrySendMsgHandlerFactory instance = new RetrySendMsgHandlerFactory();
    // For example, getHandler(GENERAL) later calls get on this same provider object, so a handler
    // is resolved only when a message of that type is handled.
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
    // settings is resolved eagerly: a FeatureFlags instance is fetched from its provider at build
    // time and stored in the field. A failure in that provider therefore surfaces during
    // newInstance rather than in isAggregateAppListEnabled.
    RetrySendMsgHandlerFactory_MembersInjector.injectSettings(instance, settingsProvider.get());
    return instance;
  }

  /**
   * Static entry point that forwards the same thirteen providers, in the same order, to the
   * constructor.
   */
  public static RetrySendMsgHandlerFactory_Factory create(Provider<GeneralRetrySendMsgHandler> generalHandlerProvider, Provider<AppListRetrySendMsgHandler> appListHandlerProvider, Provider<ThreatListRetrySendMsgHandler> threatListHandlerProvider, Provider<DeviceConfigurationRetrySendMsgHandler> deviceConfigurationHandlerProvider, Provider<PropertiesRetrySendMsgHandler> propertiesHandlerProvider, Provider<RootDetectionRetryHandler> rootDetectionHandlerProvider, Provider<PolicyRetrySendMsgHandler> policyHandlerProvider, Provider<OddRetrySendMsgHandler> oddHandlerProvider, Provider<ServerDetectedAttributesRetrySendMsgHandler> serverAttributesHandlerProvider, Provider<SMSPhishingRetrySendMsgHandler> smsHandlerProvider, Provider<DeviceDetectedAttributesRetrySendMsgHandler> deviceDetectedAttributesHandlerProvider, Provider<NetworkSecurityRetrySendMsgHandler> networkSecurityHandlerProvider, Provider<FeatureFlags> settingsProvider) {
    return new RetrySendMsgHandlerFactory_Factory(generalHandlerProvider, appListHandlerProvider, threatListHandlerProvider, deviceConfigurationHandlerProvider, propertiesHandlerProvider, rootDetectionHandlerProvider, policyHandlerProvider, oddHandlerProvider, serverAttributesHandlerProvider, smsHandlerProvider, deviceDetectedAttributesHandlerProvider, networkSecurityHandlerProvider, settingsProvider);
  }
}
