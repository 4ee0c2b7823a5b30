package com.gallarix.core.retry_msg.impl;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.PolicyUtils;
import com.gallarix.core.common.utils.PropertiesUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.components.jobs.attributes.ServerAttributesScheduler;
import com.gallarix.core.exceptions.NetworkConnectException;
import com.gallarix.core.exceptions.RuntimeIOException;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.model.policy.AttributeItem;
import com.gallarix.core.retry_msg.RetryMsgHandler;
import com.gallarix.core.server.apis.GetServerDetectedAttributesApiMethod;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.threats.ThreatResultsListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * SERVER_ATTRIBUTES messages: asks the gateway which attributes it has detected for the device
 * (a JSON array of name, threat factor and id), checks them against the policy, hands the threats
 * to the results listener as server-side properties, and schedules the next poll.
 */
public class ServerDetectedAttributesRetrySendMsgHandler implements RetryMsgHandler {

    private final Utils utils;
    private final DeviceSettings settings;
    private final PropertiesUtils propertiesUtils;
    private final PolicyUtils policyUtils;
    private final ThreatResultsListener threatResultsListener;
    private final GetServerDetectedAttributesApiMethod api;
    private final ServerAttributesScheduler scheduler;

    public ServerDetectedAttributesRetrySendMsgHandler(Utils utils, DeviceSettings settings,
                                                       PropertiesUtils propertiesUtils, PolicyUtils policyUtils,
                                                       ThreatResultsListener threatResultsListener,
                                                       GetServerDetectedAttributesApiMethod api,
                                                       ServerAttributesScheduler scheduler) {
        this.utils = utils;
        this.settings = settings;
        this.propertiesUtils = propertiesUtils;
        this.policyUtils = policyUtils;
        this.threatResultsListener = threatResultsListener;
        this.api = api;
        this.scheduler = scheduler;
    }

    @Override
    public boolean handleMsg(RetryMsg retryMsg) {
        String response;
        try {
            response = api.invoke("");
        } catch (RuntimeIOException | NetworkConnectException e) {
            LogFacade.logWarningWithThrowable("Failed to get the server detected attributes", e);
            return false;
        }
        List<AttributeItem> attributes = response == null || response.trim().isEmpty() ? new ArrayList<AttributeItem>()
                : new Gson().<List<AttributeItem>>fromJson(response, new TypeToken<List<AttributeItem>>() {
        }.getType());
        List<BasicThreatModel> threats = new ArrayList<>();
        for (AttributeItem attribute : attributes) {
            BasicThreatModel threat = policyUtils.checkAttributeThreat(attribute, "true", true);
            if (threat != null) {
                threats.add(threat);
            }
        }
        LogFacade.logInfo("Server detected attributes: " + attributes.size() + ", threats: " + threats.size());
        threatResultsListener.onPropertiesResults(threats, true);
        scheduler.scheduleServerAttributes();
        return true;
    }
}
