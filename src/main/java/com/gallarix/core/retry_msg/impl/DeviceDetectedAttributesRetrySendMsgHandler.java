package com.gallarix.core.retry_msg.impl;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.PolicyUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.dao.DeviceDetectedAttributeDao;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.dao.UrlThreatFactorsDao;
import com.gallarix.core.dda.DeviceDetectedAttribute;
import com.gallarix.core.model.DeviceDetectedAttributeModel;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.retry_msg.RetryMsgHandler;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.threats.ThreatResultsListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the stored device detected attributes to the gateway (insert_device_detected_attributes)
 * through a GENERAL message. "clear_all_data" drops them first, so that the gateway learns there
 * are none.
 */
public class DeviceDetectedAttributesRetrySendMsgHandler implements RetryMsgHandler {

    private final UrlThreatFactorsDao urlThreatFactorsDao;
    private final DeviceDetectedAttributeDao attributeDao;
    private final VPNSettingsProvider vpnSettingsProvider;
    private final RetryMsgDao retryMsgDao;
    private final Utils utils;
    private final PolicyUtils policyUtils;
    private final CommonUtils commonUtils;
    private final RetrySendMsgManager retrySendMsgManager;
    private final ThreatResultsListener threatResultsListener;

    public DeviceDetectedAttributesRetrySendMsgHandler(UrlThreatFactorsDao urlThreatFactorsDao,
                                                       DeviceDetectedAttributeDao attributeDao,
                                                       VPNSettingsProvider vpnSettingsProvider,
                                                       RetryMsgDao retryMsgDao, Utils utils, PolicyUtils policyUtils,
                                                       CommonUtils commonUtils, RetrySendMsgManager retrySendMsgManager,
                                                       ThreatResultsListener threatResultsListener) {
        this.urlThreatFactorsDao = urlThreatFactorsDao;
        this.attributeDao = attributeDao;
        this.vpnSettingsProvider = vpnSettingsProvider;
        this.retryMsgDao = retryMsgDao;
        this.utils = utils;
        this.policyUtils = policyUtils;
        this.commonUtils = commonUtils;
        this.retrySendMsgManager = retrySendMsgManager;
        this.threatResultsListener = threatResultsListener;
    }

    @Override
    public boolean handleMsg(RetryMsg retryMsg) {
        if ("clear_all_data".equals(retryMsg.requestType)) {
            LogFacade.logInfo("Clearing the device detected attributes");
            attributeDao.deleteAll();
            urlThreatFactorsDao.deleteAll();
        }
        List<DeviceDetectedAttribute> attributes = new ArrayList<>();
        for (DeviceDetectedAttributeModel model : attributeDao.getByCategory("")) {
            attributes.add(new DeviceDetectedAttribute(model.mThreatId, model.mValue, model.mType, model.mState,
                    model.mThreatFactors));
        }
        String url = vpnSettingsProvider.getSettings().getDeviceDetectedAttributesUrl(utils.getHashedDeviceId());
        retryMsgDao.update(GeneralRetrySendMsgHandler.jsonPost(url, new Gson().toJson(attributes), utils.getLibraryVersionHeader()));
        LogFacade.logInfo("Reporting " + attributes.size() + " device detected attributes");
        return true;
    }
}
