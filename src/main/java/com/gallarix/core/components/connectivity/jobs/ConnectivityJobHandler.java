package com.gallarix.core.components.connectivity.jobs;

import android.content.Context;
import android.util.Pair;

import javax.inject.Provider;
import com.gallarix.core.common.DexUnpacker;
import com.gallarix.core.common.consts.PropertiesConsts;
import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.common.jobs.IJobHandler;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.IMitmUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.enums.MitmAttackType;
import com.gallarix.core.mitm.ArpPoisonChecker;
import com.gallarix.core.mitm.MitmScheduler;
import com.gallarix.core.mitm.PropertyHandler;
import com.gallarix.core.shared.model.DeviceProperty;
import com.gallarix.core.status.StatusNotifier;

import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the MiTM scans while on WiFi and reports the detected device properties.
 */
public final class ConnectivityJobHandler implements IJobHandler {

  public static final Companion Companion = new Companion(null);

  @NotNull
  private final DeviceSettings persistenceManager;

  @NotNull
  private final MitmScheduler wifiMitmManager;

  @NotNull
  private final Utils utils;

  @NotNull
  private final Provider<IMitmUtils> mitmUtilsProvider;

  @NotNull
  private final StatusNotifier workingIndicator;

  @NotNull
  private final FeatureFlags featureFlagHandler;

  @NotNull
  private final PropertyHandler realTimeReportUtils;

  @NotNull
  private final ArpPoisonChecker arpMonitor;

  @NotNull
  private final DexUnpacker dexLoader;

  /**
   * Every dependency is null-checked here. The MiTM utils are kept as a provider and resolved on
   * each job run.
   */
  public ConnectivityJobHandler(
      @NotNull DeviceSettings mPersistenceManager,
      @NotNull MitmScheduler mWifiMitmManager,
      @NotNull Utils mUtils,
      @NotNull Provider<IMitmUtils> mIMitmUtilsProvider,
      @NotNull StatusNotifier mWorkingIndicator,
      @NotNull FeatureFlags mFeatureFlagHandler,
      @NotNull PropertyHandler mRealTimeReportUtils,
      @NotNull ArpPoisonChecker mArpMonitor,
      @NotNull DexUnpacker mDexLoader) {
    Intrinsics.checkParameterIsNotNull(mPersistenceManager, "mPersistenceManager");
    Intrinsics.checkParameterIsNotNull(mWifiMitmManager, "mWifiMitmManager");
    Intrinsics.checkParameterIsNotNull(mUtils, "mUtils");
    Intrinsics.checkParameterIsNotNull(mIMitmUtilsProvider, "mIMitmUtilsProvider");
    Intrinsics.checkParameterIsNotNull(mWorkingIndicator, "mWorkingIndicator");
    Intrinsics.checkParameterIsNotNull(mFeatureFlagHandler, "mFeatureFlagHandler");
    Intrinsics.checkParameterIsNotNull(mRealTimeReportUtils, "mRealTimeReportUtils");
    Intrinsics.checkParameterIsNotNull(mArpMonitor, "mArpMonitor");
    Intrinsics.checkParameterIsNotNull(mDexLoader, "mDexLoader");
    this.persistenceManager = mPersistenceManager;
    this.wifiMitmManager = mWifiMitmManager;
    this.utils = mUtils;
    this.mitmUtilsProvider = mIMitmUtilsProvider;
    this.workingIndicator = mWorkingIndicator;
    this.featureFlagHandler = mFeatureFlagHandler;
    this.realTimeReportUtils = mRealTimeReportUtils;
    this.arpMonitor = mArpMonitor;
    this.dexLoader = mDexLoader;
  }

  /**
   * FAILURE when the dex is not up to date, when the MiTM utils provider yields null, or on any
   * exception. SUCCESS otherwise, whether or not WiFi is connected. The finally block also runs
   * for the early returns, so the network status is reported on those paths too.
   */
  @Override
  @NotNull
  public JobHandlerResult executeJob(
      @NotNull Map<java.lang.String, ? extends Object> inputData,
      @NotNull Context context) {
    IJobHandler.JobHandlerResult result;
    Intrinsics.checkParameterIsNotNull(inputData, "inputData");
    Intrinsics.checkParameterIsNotNull(context, "context");
    // Only the MiTM manager's return value sets this. It stays false on early returns and
    // exceptions, which makes the finally block report the network status.
    boolean identifyWifiAttackReported = false;
    try {
      LogFacade.logInfo("ConnectivityJobHandler: Starting the ConnectivityJob");
      if (dexLoader.isDexUpToDate()) {
        // Resolved on every run rather than at construction, so a null here fails this job instead
        // of the constructor.
        IMitmUtils mitmUtils = this.mitmUtilsProvider.get();
        if (mitmUtils == null) {
          return IJobHandler.JobHandlerResult.FAILURE;
        }
        ArrayList<DeviceProperty> properties = new ArrayList();
        Pair<MitmAttackType, String> pair;
        if (this.utils.isWifiConnected()) {
          LogFacade.logInfo("ConnectivityJobHandler: performing MiTM scans");
          // Recorded before any scan, so the date is updated even if a later scan throws.
          this.persistenceManager.updateConnectivityCheckValidDate();
          // This detailed status stays until the finally block reports the plain network status,
          // which it skips when the MiTM manager returned true.
          this.workingIndicator.reportWithDetail(StatusNotifier.StatusType.Network, "Analyzing Network");
          Object first;
          // The ARP property goes first in the list, and only when this setting allows the check.
          // Otherwise the list has no ArpPoisoning entry.
          if (this.persistenceManager.shouldDetectArpPoisoning()) {
            Pair arpPoison = this.arpMonitor.checkArpPoisoning();
            DeviceProperty arpProp;
            first = arpPoison.first;
            // Throws if the check returned a null flag, and the catch turns that into FAILURE.
            Intrinsics.checkExpressionValueIsNotNull(first, "arpPoison.first");
            if (((Boolean) first).booleanValue()) {
              arpProp = new DeviceProperty(PropertiesConsts.SpecialProperties.ArpPoisoning.name(), true, (String) arpPoison.second);
              LogFacade.logInfo("Device under arp poisoning attack !");
            } else {
              arpProp = new DeviceProperty(PropertiesConsts.SpecialProperties.ArpPoisoning.name(), false, null);
            }
            properties.add(arpProp);
          }
          // The same list is passed to each check before the fixed properties are appended.
          pair = mitmUtils.isMatthewRosenfeld(properties);
          first = mitmUtils.isTeudaStubing(properties);
          // With the flag off this result is null. The TLS downgrade property is still added,
          // false with a null extra.
          Pair toniStarkResult = this.featureFlagHandler.isEnabled("SBME-77.enable-tls-downgrade.android") ? mitmUtils.isToniStark(properties) : (Pair) null;
          Pair<MitmAttackType, String> detectHttpResult = pair;
          Intrinsics.checkExpressionValueIsNotNull(detectHttpResult, "detectHttpResult");
          Pair<MitmAttackType, String> detectCertsResult = (Pair) first;
          Intrinsics.checkExpressionValueIsNotNull(detectCertsResult, "detectCertsResult");
          addDeviceProperties(properties, detectHttpResult, detectCertsResult, toniStarkResult);
          identifyWifiAttackReported = this.wifiMitmManager.reportMitmProperties(properties);
          result = IJobHandler.JobHandlerResult.SUCCESS;
        } else {
          LogFacade.logInfo("ConnectivityJobHandler: Not on WiFi");
          // As on WiFi, its return value decides whether the finally block reports the network
          // status.
          identifyWifiAttackReported = this.wifiMitmManager.stopOnWifiLost();
          result = IJobHandler.JobHandlerResult.SUCCESS;
        }
        return result;
      }
      LogFacade.logWarning("ConnectivityJobHandler: Dex is not loaded yet");
      return IJobHandler.JobHandlerResult.FAILURE;
    } catch (Exception e) {
      LogFacade.logError("ConnectivityJobHandler: General error while trying to identify wifi attack.", e);
      result = IJobHandler.JobHandlerResult.FAILURE;
    } finally {
      // the network status is cleared unless the MiTM manager already reported it
      if (!identifyWifiAttackReported) {
        this.workingIndicator.report(StatusNotifier.StatusType.Network);
      }
    }
    return result;
  }

  /**
   * Always appends these five properties in fixed order, each defaulting to false, and sets only
   * the detected ones true. Pinning and invalid certificate share the cert result's extra. Only
   * those two are also passed to realTimeReportUtils right away.
   */
  private final void addDeviceProperties(ArrayList<DeviceProperty> properties,
      Pair<MitmAttackType, String> httpResult,
      Pair<MitmAttackType, String> certsResult,
      Pair<MitmAttackType, String> toniStarkResult) {
    DeviceProperty sslStripProp = new DeviceProperty(PropertiesConsts.SpecialProperties.SSLStripping.name(), false, httpResult.second);
    DeviceProperty pinningProp = new DeviceProperty(PropertiesConsts.SpecialProperties.CertificatePinning.name(), false, certsResult.second);
    DeviceProperty invalidCertProp = new DeviceProperty(PropertiesConsts.SpecialProperties.InvalidCertificate.name(), false, certsResult.second);
    DeviceProperty captiveProp = new DeviceProperty(PropertiesConsts.SpecialProperties.Captive.name(), false, null);
    DeviceProperty toniStarkProp = new DeviceProperty(PropertiesConsts.SpecialProperties.MitmTLSDowngrade.name(), false, toniStarkResult != null ? toniStarkResult.second : null);
    if (httpResult.first == MitmAttackType.STRIPPING) {
      sslStripProp.setValue(true);
      LogFacade.logWarning("Has Dana Whitfield!!!");
      logDeviceProperty(sslStripProp);
    } else if (httpResult.first == MitmAttackType.CAPTIVE) {
      captiveProp.setValue(true);
      captiveProp.setExtra(httpResult.second);
      LogFacade.logInfo("Http detected  - Captive");
      logDeviceProperty(captiveProp);
    }
    if (certsResult.first == MitmAttackType.PINNING) {
      pinningProp.setValue(true);
      LogFacade.logWarning("Has Teuda stubing!!!");
      logDeviceProperty(pinningProp);
      this.realTimeReportUtils.handle(pinningProp);
    } else if (certsResult.first == MitmAttackType.INVALID_CERT) {
      invalidCertProp.setValue(true);
      LogFacade.logWarning("Has Teuda stubing - invalid!!!");
      logDeviceProperty(invalidCertProp);
      this.realTimeReportUtils.handle(invalidCertProp);
    } else if (certsResult.first == MitmAttackType.CAPTIVE) {
      captiveProp.setValue(true);
      captiveProp.setExtra(certsResult.second);
      LogFacade.logInfo("Cert detected  - Captive");
      logDeviceProperty(captiveProp);
    }
    if (toniStarkResult != null && toniStarkResult.first == MitmAttackType.PROTOCOL_DOWNGRADE) {
      toniStarkProp.setValue(true);
      LogFacade.logWarning("Has Toni Stark!!!");
      logDeviceProperty(toniStarkProp);
    }
    properties.add(sslStripProp);
    properties.add(pinningProp);
    properties.add(invalidCertProp);
    properties.add(captiveProp);
    properties.add(toniStarkProp);
  }

  /**
   * Logged at verbose level, with the extra appended.
   */
  private final void logDeviceProperty(DeviceProperty property) {
    LogFacade.logVerbose(property, ", extra:", property.getExtra());
  }

  @Override
  @NotNull
  public java.lang.String getJobHandlerType() {
    return "CONNECTIVITY_JOB";
  }

  /**
   * Empty holder with no members.
   */
  public static final class Companion {
    private Companion() {
    }

    public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
