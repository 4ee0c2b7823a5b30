package com.gallarix.core.retry_msg.impl;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.PolicyUtils;
import com.gallarix.core.components.security.NetworkSecurity;
import com.gallarix.core.dao.DeviceDetectedAttributeDao;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.model.policy.AttributeItem;
import com.gallarix.core.retry_msg.RetryMsgHandler;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.threats.ThreatResultsListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * NETWORK_SECURITY messages: the network attributes they carry (a JSON array of name, threat
 * factor and id) are checked against the policy; the threats go to the results listener.
 */
public class NetworkSecurityRetrySendMsgHandler implements RetryMsgHandler {

    private final PolicyUtils policyUtils;
    private final DeviceDetectedAttributeDao attributeDao;
    private final NetworkSecurity networkSecurity;
    private final ThreatResultsListener threatResultsListener;

    public NetworkSecurityRetrySendMsgHandler(PolicyUtils policyUtils, DeviceDetectedAttributeDao attributeDao,
                                              NetworkSecurity networkSecurity,
                                              ThreatResultsListener threatResultsListener) {
        this.policyUtils = policyUtils;
        this.attributeDao = attributeDao;
        this.networkSecurity = networkSecurity;
        this.threatResultsListener = threatResultsListener;
    }

    @Override
    public boolean handleMsg(RetryMsg retryMsg) {
        List<AttributeItem> attributes = retryMsg.payload == null || retryMsg.payload.trim().isEmpty()
                ? new ArrayList<AttributeItem>()
                : new Gson().<List<AttributeItem>>fromJson(retryMsg.payload, new TypeToken<List<AttributeItem>>() {
        }.getType());
        List<BasicThreatModel> threats = new ArrayList<>();
        for (AttributeItem attribute : attributes) {
            BasicThreatModel threat = policyUtils.checkAttributeThreat(attribute, "true");
            if (threat != null) {
                threats.add(threat);
            }
        }
        LogFacade.logInfo("Network security attributes: " + attributes.size() + ", threats: " + threats.size());
        threatResultsListener.onAttributesResults(threats, retryMsg.retryType);
        return true;
    }
}
