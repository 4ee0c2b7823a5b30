package com.gallarix.core.retry_msg.impl;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import com.gallarix.core.common.features.FeatureFlags;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.PolicyUtils;
import com.gallarix.core.common.utils.PropertiesUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.dao.DevicePropertyDao;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.detection.DetectionState;
import com.gallarix.core.detection.properties.PropertiesSource;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.model.DevicePropertyModel;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.model.policy.AttributeItem;
import com.gallarix.core.retry_msg.RetryMsgHandler;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.shared.model.DeviceProperty;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.core.threats.ThreatResultsListener;
import com.google.gson.reflect.TypeToken;
import com.vpn.utils.VpnUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * PROPERTIES_LIST messages: the device properties they carry (or, when they carry none, the device
 * settings now) are stored, reported to the gateway (insert_device_properties) through a GENERAL
 * message, and the properties that are on are checked against the policy; the threats go to the
 * results listener.
 */
public class PropertiesRetrySendMsgHandler implements RetryMsgHandler {

    protected final RetrySendMsgManager retrySendMsgManager;
    protected final DevicePropertyDao devicePropertyDao;
    protected final Utils utils;
    protected final DetectionState detectionState;
    protected final DevicePolicyManager devicePolicyManager;
    protected final StatusNotifier statusNotifier;
    protected final VPNSettingsProvider vpnSettingsProvider;
    protected final RetryMsgDao retryMsgDao;
    protected final ThreatResultsListener threatResultsListener;
    protected final Context context;
    protected final CommonUtils commonUtils;
    protected final DeviceSettings settings;
    protected final PropertiesUtils propertiesUtils;
    protected final PolicyUtils policyUtils;
    protected final JsonConverter jsonConverter;
    protected final FeatureFlags featureFlags;
    protected final VpnUtils vpnUtils;
    protected final PropertiesSource propertiesSource;

    public PropertiesRetrySendMsgHandler(RetrySendMsgManager retrySendMsgManager, DevicePropertyDao devicePropertyDao,
                                         Utils utils, DetectionState detectionState,
                                         DevicePolicyManager devicePolicyManager, StatusNotifier statusNotifier,
                                         VPNSettingsProvider vpnSettingsProvider, RetryMsgDao retryMsgDao,
                                         ThreatResultsListener threatResultsListener, Context context,
                                         CommonUtils commonUtils, DeviceSettings settings,
                                         PropertiesUtils propertiesUtils, PolicyUtils policyUtils,
                                         JsonConverter jsonConverter, FeatureFlags featureFlags, VpnUtils vpnUtils,
                                         PropertiesSource propertiesSource) {
        this.retrySendMsgManager = retrySendMsgManager;
        this.devicePropertyDao = devicePropertyDao;
        this.utils = utils;
        this.detectionState = detectionState;
        this.devicePolicyManager = devicePolicyManager;
        this.statusNotifier = statusNotifier;
        this.vpnSettingsProvider = vpnSettingsProvider;
        this.retryMsgDao = retryMsgDao;
        this.threatResultsListener = threatResultsListener;
        this.context = context;
        this.commonUtils = commonUtils;
        this.settings = settings;
        this.propertiesUtils = propertiesUtils;
        this.policyUtils = policyUtils;
        this.jsonConverter = jsonConverter;
        this.featureFlags = featureFlags;
        this.vpnUtils = vpnUtils;
        this.propertiesSource = propertiesSource;
    }

    @Override
    public boolean handleMsg(RetryMsg retryMsg) {
        List<DeviceProperty> properties = retryMsg.payload == null || retryMsg.payload.trim().isEmpty()
                ? propertiesSource.getProperties(context, devicePolicyManager)
                : jsonConverter.<List<DeviceProperty>>fromJsonWithType(retryMsg.payload,
                new TypeToken<List<DeviceProperty>>() {
                }.getType());
        reportProperties(properties);
        statusNotifier.report(StatusNotifier.StatusType.Behaviour);
        return true;
    }

    /**
     * Stores the properties (a property that is on keeps its key as the id of its threat), queues
     * their report and checks the ones that are on against the policy.
     */
    protected void reportProperties(List<DeviceProperty> properties) {
        List<String> keys = new ArrayList<>();
        List<DevicePropertyModel> models = new ArrayList<>();
        List<BasicThreatModel> threats = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (DeviceProperty property : properties) {
            boolean on = "true".equals(property.getValue());
            DevicePropertyModel model = new DevicePropertyModel();
            model.key = property.getKey();
            model.value = property.getValue();
            model.extra = property.getExtra();
            model.threatId = on ? property.getKey() : null;
            model.eventTimestamp = now;
            keys.add(model.key);
            models.add(model);
            if (on) {
                AttributeItem item = new AttributeItem();
                item.name = property.getKey();
                item.threatFactor = property.getKey();
                item.sha = property.getKey();
                BasicThreatModel threat = policyUtils.checkAttributeThreat(item, property.getValue());
                if (threat != null) {
                    threats.add(threat);
                }
            }
        }
        devicePropertyDao.deleteByKeys(keys);
        devicePropertyDao.insertAll(models);
        String url = vpnSettingsProvider.getSettings().getPropertiesUrl(utils.getHashedDeviceId());
        retryMsgDao.update(GeneralRetrySendMsgHandler.jsonPost(url, jsonConverter.toJson(properties), utils.getLibraryVersionHeader()));
        retrySendMsgManager.startRetrySendMsg(getClass().getSimpleName());
        LogFacade.logInfo("Reported " + properties.size() + " device properties, " + threats.size() + " threats");
        threatResultsListener.onPropertiesResults(threats, false);
    }
}
