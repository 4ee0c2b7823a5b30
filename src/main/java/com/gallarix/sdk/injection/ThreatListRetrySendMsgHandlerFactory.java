/*
 * Supplies a ThreatListRetrySendMsgHandler to a Dagger component through
 * SdkInjectionModule.provideThreatListRetrySendMsgHandler. The constructor and create only keep
 * the module plus fifteen Providers. Each get delegates to provide, which pulls one value from
 * every Provider in declaration order and passes all fifteen positionally to the module method. A
 * null result is turned into a NullPointerException. This class caches no handler, so every get
 * invokes the module method again.
 */
package com.gallarix.sdk.injection;

import android.content.Context;

import javax.inject.Provider;
import com.gallarix.core.common.jobs.IJobEnqueue;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.IPolicyUtils;
import com.gallarix.core.common.utils.ODDUtils;
import com.gallarix.core.common.utils.ScannedAppsUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.packages.NoOpPackageHandler;
import com.gallarix.core.dao.DevicePropertyDao;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.core.policy.PolicyApiHandler;
import com.gallarix.core.policy.threatfactors.AppThreatFactorsCache;
import com.gallarix.core.retry_msg.impl.ThreatListRetrySendMsgHandler;
import com.gallarix.core.threats.ThreatManager;
import com.gallarix.core.threats.ThreatResultsListener;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * All state is final and fixed at construction; the factory does nothing beyond holding references
 * until provide is called.
 */
public final class ThreatListRetrySendMsgHandlerFactory implements Factory<ThreatListRetrySendMsgHandler> {
  private final SdkInjectionModule module;
  /**
   * Resolved first in provide, ahead of every other dependency.
   */
  private final Provider<Context> contextProvider;
  private final Provider<Utils> utilsProvider;
  private final Provider<ThreatManager> threatManagerProvider;
  private final Provider<DevicePropertyDao> devicePropertyDaoProvider;
  private final Provider<DeviceSettings> deviceSettingsProvider;
  /**
   * Named componentsProvider but typed for NoOpPackageHandler; provide passes its value sixth,
   * right after DeviceSettings.
   */
  private final Provider<NoOpPackageHandler> componentsProvider;
  /**
   * Typed by the IPolicyUtils interface, so any binding of that interface satisfies it.
   */
  private final Provider<IPolicyUtils> policyUtilsProvider;
  /**
   * Supplies the PolicyApiHandler, which provide passes eighth.
   */
  private final Provider<PolicyApiHandler> policyProvider;
  /**
   * Supplies the AppThreatFactorsCache, passed ninth, directly after the PolicyApiHandler.
   */
  private final Provider<AppThreatFactorsCache> policyActionProvider;
  private final Provider<StatusNotifier> statusNotifierProvider;
  private final Provider<ScannedAppsUtils> scannedAppsUtilsProvider;
  private final Provider<ODDUtils> oddUtilsProvider;
  private final Provider<IJobEnqueue> jobEnqueueProvider;
  private final Provider<ThreatResultsListener> threatResultsListenerProvider;
  private final Provider<JsonConverter> jsonConverterProvider;

  /**
   * Only assigns fields and calls no Provider, so a failing dependency surfaces only when provide
   * runs.
   */
  public ThreatListRetrySendMsgHandlerFactory(final SdkInjectionModule module,
                                              final Provider<Context> contextProvider,
                                              final Provider<Utils> utilsProvider,
                                              final Provider<ThreatManager> threatManagerProvider,
                                              final Provider<DevicePropertyDao> devicePropertyDaoProvider,
                                              final Provider<DeviceSettings> deviceSettingsProvider,
                                              final Provider<NoOpPackageHandler> componentsProvider,
                                              final Provider<IPolicyUtils> policyUtilsProvider,
                                              final Provider<PolicyApiHandler> policyProvider,
                                              final Provider<AppThreatFactorsCache> policyActionProvider,
                                              final Provider<StatusNotifier> statusNotifierProvider,
                                              final Provider<ScannedAppsUtils> scannedAppsUtilsProvider,
                                              final Provider<ODDUtils> oddUtilsProvider,
                                              final Provider<IJobEnqueue> jobEnqueueProvider,
                                              final Provider<ThreatResultsListener> threatResultsListenerProvider,
                                              final Provider<JsonConverter> jsonConverterProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.utilsProvider = utilsProvider;
    this.threatManagerProvider = threatManagerProvider;
    this.devicePropertyDaoProvider = devicePropertyDaoProvider;
    this.deviceSettingsProvider = deviceSettingsProvider;
    this.componentsProvider = componentsProvider;
    this.policyUtilsProvider = policyUtilsProvider;
    this.policyProvider = policyProvider;
    this.policyActionProvider = policyActionProvider;
    this.statusNotifierProvider = statusNotifierProvider;
    this.scannedAppsUtilsProvider = scannedAppsUtilsProvider;
    this.oddUtilsProvider = oddUtilsProvider;
    this.jobEnqueueProvider = jobEnqueueProvider;
    this.threatResultsListenerProvider = threatResultsListenerProvider;
    this.jsonConverterProvider = jsonConverterProvider;
  }

  @Override
  public ThreatListRetrySendMsgHandler get() {
    return provide();
  }

  public ThreatListRetrySendMsgHandler provide() {
    // The fifteen Provider.get calls run left to right before the module method is entered. An
    // exception from any of them skips the rest and the module call. The list is positional and
    // must follow the module method's parameter order. A null return is rejected with the message
    // shown, as a NullPointerException.
    return Preconditions.checkNotNull(module.provideThreatListRetrySendMsgHandler(contextProvider.get(), utilsProvider.get(), threatManagerProvider.get(), devicePropertyDaoProvider.get(), deviceSettingsProvider.get(), componentsProvider.get(), policyUtilsProvider.get(), policyProvider.get(), policyActionProvider.get(), statusNotifierProvider.get(), scannedAppsUtilsProvider.get(), oddUtilsProvider.get(), jobEnqueueProvider.get(), threatResultsListenerProvider.get(), jsonConverterProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static counterpart of the constructor, taking the same fifteen Providers in the same order.
   */
  public static ThreatListRetrySendMsgHandlerFactory create(final SdkInjectionModule module,
                                                            final Provider<Context> contextProvider,
                                                            final Provider<Utils> utilsProvider,
                                                            final Provider<ThreatManager> threatManagerProvider,
                                                            final Provider<DevicePropertyDao> devicePropertyDaoProvider,
                                                            final Provider<DeviceSettings> deviceSettingsProvider,
                                                            final Provider<NoOpPackageHandler> componentsProvider,
                                                            final Provider<IPolicyUtils> policyUtilsProvider,
                                                            final Provider<PolicyApiHandler> policyProvider,
                                                            final Provider<AppThreatFactorsCache> policyActionProvider,
                                                            final Provider<StatusNotifier> statusNotifierProvider,
                                                            final Provider<ScannedAppsUtils> scannedAppsUtilsProvider,
                                                            final Provider<ODDUtils> oddUtilsProvider,
                                                            final Provider<IJobEnqueue> jobEnqueueProvider,
                                                            final Provider<ThreatResultsListener> threatResultsListenerProvider,
                                                            final Provider<JsonConverter> jsonConverterProvider) {
    return new ThreatListRetrySendMsgHandlerFactory(module, contextProvider, utilsProvider, threatManagerProvider, devicePropertyDaoProvider, deviceSettingsProvider, componentsProvider, policyUtilsProvider, policyProvider, policyActionProvider, statusNotifierProvider, scannedAppsUtilsProvider, oddUtilsProvider, jobEnqueueProvider, threatResultsListenerProvider, jsonConverterProvider);
  }
}
