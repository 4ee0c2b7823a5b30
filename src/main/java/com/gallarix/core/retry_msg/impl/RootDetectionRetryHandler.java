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
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.root.RootDetectionHelper;
import com.gallarix.core.shared.model.DeviceProperty;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.core.threats.ThreatResultsListener;
import com.vpn.utils.VpnUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ROOT_DETECTION messages: runs the root checks and reports their properties as device properties.
 */
public class RootDetectionRetryHandler extends PropertiesRetrySendMsgHandler {

    private final IRootDetection rootDetection;
    private final RootDetectionHelper rootDetectionHelper;
    private final DexUnpacker dexUnpacker;

    public RootDetectionRetryHandler(RetrySendMsgManager retrySendMsgManager, DevicePropertyDao devicePropertyDao,
                                     Utils utils, DetectionState detectionState,
                                     DevicePolicyManager devicePolicyManager, StatusNotifier statusNotifier,
                                     VPNSettingsProvider vpnSettingsProvider, RetryMsgDao retryMsgDao,
                                     ThreatResultsListener threatResultsListener, Context context,
                                     CommonUtils commonUtils, DeviceSettings settings,
                                     PropertiesUtils propertiesUtils, PolicyUtils policyUtils,
                                     IRootDetection rootDetection, JsonConverter jsonConverter,
                                     FeatureFlags featureFlags, VpnUtils vpnUtils, PropertiesSource propertiesSource,
                                     RootDetectionHelper rootDetectionHelper, DexUnpacker dexUnpacker) {
        super(retrySendMsgManager, devicePropertyDao, utils, detectionState, devicePolicyManager, statusNotifier,
                vpnSettingsProvider, retryMsgDao, threatResultsListener, context, commonUtils, settings,
                propertiesUtils, policyUtils, jsonConverter, featureFlags, vpnUtils, propertiesSource);
        this.rootDetection = rootDetection;
        this.rootDetectionHelper = rootDetectionHelper;
        this.dexUnpacker = dexUnpacker;
    }

    @Override
    public boolean handleMsg(RetryMsg retryMsg) {
        statusNotifier.reportWithDetail(StatusNotifier.StatusType.Root, "");
        List<DeviceProperty> properties = new ArrayList<>();
        rootDetectionHelper.runRootDetection(properties, rootDetection);
        reportProperties(properties);
        statusNotifier.report(StatusNotifier.StatusType.Root);
        return true;
    }
}
