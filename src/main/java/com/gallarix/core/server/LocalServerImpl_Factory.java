/*
 * Dagger factory that builds LocalServerImpl from sixteen injected providers. The constructor and
 * create only store the providers; nothing is resolved until get is called. Each get call asks
 * every provider for a value, in the same order as the LocalServerImpl constructor parameters, and
 * returns a new instance, so any sharing or singleton behaviour comes from the providers or the
 * component that uses this factory, not from this class.
 */
package com.gallarix.core.server;

import android.content.Context;

import javax.inject.Provider;
import com.gallarix.core.app_manager.AppListManager;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.clearjob.DataClearManager;
import com.gallarix.core.components.jobs.attributes.ServerAttributesScheduler;
import com.gallarix.core.components.uploadsamples.UploadSamplesScheduler;
import com.gallarix.core.mitm.MitmScheduler;
import com.gallarix.core.root.RootDetectionScheduler;
import com.gallarix.core.devicereport.DevicePropertiesScheduler;
import com.gallarix.core.policy.OddYaraDownloadScheduler;
import com.gallarix.core.policy.PolicyDownloadScheduler;
import com.gallarix.core.retry_msg.DeviceMsgManager;
import com.gallarix.core.retry_msg.EventMsgQueueJob;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.sms.SMSObserverManager;
import dagger.internal.Factory;

/**
 * Implements Dagger's Factory, whose get method is what the component calls whenever it needs a
 * LocalServerImpl.
 */
public final class LocalServerImpl_Factory implements Factory<LocalServerImpl> {
  /**
   * Each field holds a Provider rather than the dependency itself, so a binding that yields a new
   * object per call gives each built LocalServerImpl its own copy of that dependency.
   */
  private final Provider<Context> contextProvider;
  private final Provider<DeviceSettings> persistenceManagerProvider;
  private final Provider<AppListManager> appListProvider;
  private final Provider<DevicePropertiesScheduler> deviceInfoManagerProvider;
  private final Provider<RetrySendMsgManager> retrySendMsgManagerProvider;
  private final Provider<EventMsgQueueJob> eventMsgManagerProvider;
  private final Provider<Utils> utilsProvider;
  private final Provider<PolicyDownloadScheduler> policyManagerProvider;
  private final Provider<ServerAttributesScheduler> attributesManagerProvider;
  private final Provider<OddYaraDownloadScheduler> oddManagerProvider;
  private final Provider<MitmScheduler> wifiMitmManagerProvider;
  private final Provider<RootDetectionScheduler> rootDetectionManagerProvider;
  private final Provider<SMSObserverManager> sMSObserverManagerProvider;
  private final Provider<DeviceMsgManager> deviceMsgManagerProvider;
  private final Provider<UploadSamplesScheduler> uploadSamplesManagerProvider;
  private final Provider<DataClearManager> clearDataManagerProvider;

  /**
   * Stores the providers without calling them, so building the factory has no side effects and the
   * dependencies need not be constructible yet.
   */
  public LocalServerImpl_Factory(Provider<Context> contextProvider, Provider<DeviceSettings> persistenceManagerProvider, Provider<AppListManager> appListProvider, Provider<DevicePropertiesScheduler> deviceInfoManagerProvider, Provider<RetrySendMsgManager> retrySendMsgManagerProvider, Provider<EventMsgQueueJob> eventMsgManagerProvider, Provider<Utils> utilsProvider, Provider<PolicyDownloadScheduler> policyManagerProvider, Provider<ServerAttributesScheduler> attributesManagerProvider, Provider<OddYaraDownloadScheduler> oddManagerProvider, Provider<MitmScheduler> wifiMitmManagerProvider, Provider<RootDetectionScheduler> rootDetectionManagerProvider, Provider<SMSObserverManager> sMSObserverManagerProvider, Provider<DeviceMsgManager> deviceMsgManagerProvider, Provider<UploadSamplesScheduler> uploadSamplesManagerProvider, Provider<DataClearManager> clearDataManagerProvider) {
    this.contextProvider = contextProvider;
    this.persistenceManagerProvider = persistenceManagerProvider;
    this.appListProvider = appListProvider;
    this.deviceInfoManagerProvider = deviceInfoManagerProvider;
    this.retrySendMsgManagerProvider = retrySendMsgManagerProvider;
    this.eventMsgManagerProvider = eventMsgManagerProvider;
    this.utilsProvider = utilsProvider;
    this.policyManagerProvider = policyManagerProvider;
    this.attributesManagerProvider = attributesManagerProvider;
    this.oddManagerProvider = oddManagerProvider;
    this.wifiMitmManagerProvider = wifiMitmManagerProvider;
    this.rootDetectionManagerProvider = rootDetectionManagerProvider;
    this.sMSObserverManagerProvider = sMSObserverManagerProvider;
    this.deviceMsgManagerProvider = deviceMsgManagerProvider;
    this.uploadSamplesManagerProvider = uploadSamplesManagerProvider;
    this.clearDataManagerProvider = clearDataManagerProvider;
  }

  /**
   * Resolves all sixteen providers on every call and never caches the result, so two calls return
   * two distinct LocalServerImpl objects, each with its own listener set and removal lock.
   */
  @Override
  public LocalServerImpl get() {
    return new LocalServerImpl(contextProvider.get(), persistenceManagerProvider.get(), appListProvider.get(), deviceInfoManagerProvider.get(), retrySendMsgManagerProvider.get(), eventMsgManagerProvider.get(), utilsProvider.get(), policyManagerProvider.get(), attributesManagerProvider.get(), oddManagerProvider.get(), wifiMitmManagerProvider.get(), rootDetectionManagerProvider.get(), sMSObserverManagerProvider.get(), deviceMsgManagerProvider.get(), uploadSamplesManagerProvider.get(), clearDataManagerProvider.get());
  }

  /**
   * Static entry point with the same parameters as the constructor that only forwards to it,
   * letting the component obtain the factory without a direct new.
   */
  public static LocalServerImpl_Factory create(Provider<Context> contextProvider, Provider<DeviceSettings> persistenceManagerProvider, Provider<AppListManager> appListProvider, Provider<DevicePropertiesScheduler> deviceInfoManagerProvider, Provider<RetrySendMsgManager> retrySendMsgManagerProvider, Provider<EventMsgQueueJob> eventMsgManagerProvider, Provider<Utils> utilsProvider, Provider<PolicyDownloadScheduler> policyManagerProvider, Provider<ServerAttributesScheduler> attributesManagerProvider, Provider<OddYaraDownloadScheduler> oddManagerProvider, Provider<MitmScheduler> wifiMitmManagerProvider, Provider<RootDetectionScheduler> rootDetectionManagerProvider, Provider<SMSObserverManager> sMSObserverManagerProvider, Provider<DeviceMsgManager> deviceMsgManagerProvider, Provider<UploadSamplesScheduler> uploadSamplesManagerProvider, Provider<DataClearManager> clearDataManagerProvider) {
    return new LocalServerImpl_Factory(contextProvider, persistenceManagerProvider, appListProvider, deviceInfoManagerProvider, retrySendMsgManagerProvider, eventMsgManagerProvider, utilsProvider, policyManagerProvider, attributesManagerProvider, oddManagerProvider, wifiMitmManagerProvider, rootDetectionManagerProvider, sMSObserverManagerProvider, deviceMsgManagerProvider, uploadSamplesManagerProvider, clearDataManagerProvider);
  }
}
