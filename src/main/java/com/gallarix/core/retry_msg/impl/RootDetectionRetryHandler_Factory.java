package com.gallarix.core.retry_msg.impl;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.gallarix.core.common.DexUnpacker;
import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.IRootDetection;
import com.gallarix.core.common.utils.PolicyUtils;
import com.gallarix.core.common.utils.PropertiesUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.dao.DevicePropertyDao;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.detection.DetectionState;
import com.gallarix.core.detection.properties.PropertiesSource;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.root.RootDetectionHelper;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.core.threats.ThreatResultsListener;
import com.vpn.utils.VpnUtils;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Each get() builds a new RootDetectionRetryHandler.
 */
public final class RootDetectionRetryHandler_Factory implements Factory<RootDetectionRetryHandler> {
    private final Provider<RetrySendMsgManager> retrySendMsgManagerProvider;
    private final Provider<DevicePropertyDao> devicePropertyDaoProvider;
    private final Provider<Utils> utilsProvider;
    private final Provider<DetectionState> detectionStateProvider;
    private final Provider<DevicePolicyManager> devicePolicyManagerProvider;
    private final Provider<StatusNotifier> statusNotifierProvider;
    private final Provider<VPNSettingsProvider> vpnSettingsProvider;
    private final Provider<RetryMsgDao> retryMsgDaoProvider;
    private final Provider<ThreatResultsListener> threatResultsListenerProvider;
    private final Provider<Context> contextProvider;
    private final Provider<CommonUtils> commonUtilsProvider;
    private final Provider<DeviceSettings> settingsProvider;
    private final Provider<PropertiesUtils> propertiesUtilsProvider;
    private final Provider<PolicyUtils> policyUtilsProvider;
    private final Provider<IRootDetection> rootDetectionProvider;
    private final Provider<JsonConverter> jsonConverterProvider;
    private final Provider<FeatureFlags> featureFlagsProvider;
    private final Provider<VpnUtils> vpnUtilsProvider;
    private final Provider<PropertiesSource> propertiesSourceProvider;
    private final Provider<RootDetectionHelper> rootDetectionHelperProvider;
    private final Provider<DexUnpacker> dexUnpackerProvider;

    public RootDetectionRetryHandler_Factory(Provider<RetrySendMsgManager> retrySendMsgManagerProvider,
                                             Provider<DevicePropertyDao> devicePropertyDaoProvider,
                                             Provider<Utils> utilsProvider,
                                             Provider<DetectionState> detectionStateProvider,
                                             Provider<DevicePolicyManager> devicePolicyManagerProvider,
                                             Provider<StatusNotifier> statusNotifierProvider,
                                             Provider<VPNSettingsProvider> vpnSettingsProvider,
                                             Provider<RetryMsgDao> retryMsgDaoProvider,
                                             Provider<ThreatResultsListener> threatResultsListenerProvider,
                                             Provider<Context> contextProvider,
                                             Provider<CommonUtils> commonUtilsProvider,
                                             Provider<DeviceSettings> settingsProvider,
                                             Provider<PropertiesUtils> propertiesUtilsProvider,
                                             Provider<PolicyUtils> policyUtilsProvider,
                                             Provider<IRootDetection> rootDetectionProvider,
                                             Provider<JsonConverter> jsonConverterProvider,
                                             Provider<FeatureFlags> featureFlagsProvider,
                                             Provider<VpnUtils> vpnUtilsProvider,
                                             Provider<PropertiesSource> propertiesSourceProvider,
                                             Provider<RootDetectionHelper> rootDetectionHelperProvider,
                                             Provider<DexUnpacker> dexUnpackerProvider) {
        this.retrySendMsgManagerProvider = retrySendMsgManagerProvider;
        this.devicePropertyDaoProvider = devicePropertyDaoProvider;
        this.utilsProvider = utilsProvider;
        this.detectionStateProvider = detectionStateProvider;
        this.devicePolicyManagerProvider = devicePolicyManagerProvider;
        this.statusNotifierProvider = statusNotifierProvider;
        this.vpnSettingsProvider = vpnSettingsProvider;
        this.retryMsgDaoProvider = retryMsgDaoProvider;
        this.threatResultsListenerProvider = threatResultsListenerProvider;
        this.contextProvider = contextProvider;
        this.commonUtilsProvider = commonUtilsProvider;
        this.settingsProvider = settingsProvider;
        this.propertiesUtilsProvider = propertiesUtilsProvider;
        this.policyUtilsProvider = policyUtilsProvider;
        this.rootDetectionProvider = rootDetectionProvider;
        this.jsonConverterProvider = jsonConverterProvider;
        this.featureFlagsProvider = featureFlagsProvider;
        this.vpnUtilsProvider = vpnUtilsProvider;
        this.propertiesSourceProvider = propertiesSourceProvider;
        this.rootDetectionHelperProvider = rootDetectionHelperProvider;
        this.dexUnpackerProvider = dexUnpackerProvider;
    }

    @Override
    public RootDetectionRetryHandler get() {
        return new RootDetectionRetryHandler(retrySendMsgManagerProvider.get(),
                devicePropertyDaoProvider.get(), utilsProvider.get(), detectionStateProvider.get(),
                devicePolicyManagerProvider.get(), statusNotifierProvider.get(), vpnSettingsProvider.get(),
                retryMsgDaoProvider.get(), threatResultsListenerProvider.get(), contextProvider.get(),
                commonUtilsProvider.get(), settingsProvider.get(), propertiesUtilsProvider.get(),
                policyUtilsProvider.get(), rootDetectionProvider.get(), jsonConverterProvider.get(),
                featureFlagsProvider.get(), vpnUtilsProvider.get(), propertiesSourceProvider.get(),
                rootDetectionHelperProvider.get(), dexUnpackerProvider.get());
    }

    public static RootDetectionRetryHandler_Factory create(Provider<RetrySendMsgManager> retrySendMsgManagerProvider,
                                                           Provider<DevicePropertyDao> devicePropertyDaoProvider,
                                                           Provider<Utils> utilsProvider,
                                                           Provider<DetectionState> detectionStateProvider,
                                                           Provider<DevicePolicyManager> devicePolicyManagerProvider,
                                                           Provider<StatusNotifier> statusNotifierProvider,
                                                           Provider<VPNSettingsProvider> vpnSettingsProvider,
                                                           Provider<RetryMsgDao> retryMsgDaoProvider,
                                                           Provider<ThreatResultsListener> threatResultsListenerProvider,
                                                           Provider<Context> contextProvider,
                                                           Provider<CommonUtils> commonUtilsProvider,
                                                           Provider<DeviceSettings> settingsProvider,
                                                           Provider<PropertiesUtils> propertiesUtilsProvider,
                                                           Provider<PolicyUtils> policyUtilsProvider,
                                                           Provider<IRootDetection> rootDetectionProvider,
                                                           Provider<JsonConverter> jsonConverterProvider,
                                                           Provider<FeatureFlags> featureFlagsProvider,
                                                           Provider<VpnUtils> vpnUtilsProvider,
                                                           Provider<PropertiesSource> propertiesSourceProvider,
                                                           Provider<RootDetectionHelper> rootDetectionHelperProvider,
                                                           Provider<DexUnpacker> dexUnpackerProvider) {
        return new RootDetectionRetryHandler_Factory(retrySendMsgManagerProvider, devicePropertyDaoProvider,
                utilsProvider, detectionStateProvider, devicePolicyManagerProvider, statusNotifierProvider,
                vpnSettingsProvider, retryMsgDaoProvider, threatResultsListenerProvider, contextProvider,
                commonUtilsProvider, settingsProvider, propertiesUtilsProvider, policyUtilsProvider,
                rootDetectionProvider, jsonConverterProvider, featureFlagsProvider, vpnUtilsProvider,
                propertiesSourceProvider, rootDetectionHelperProvider, dexUnpackerProvider);
    }
}
