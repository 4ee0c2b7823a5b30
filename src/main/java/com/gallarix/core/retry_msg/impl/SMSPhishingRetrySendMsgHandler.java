package com.gallarix.core.retry_msg.impl;

import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.DeviceDetectedAttributesUtils;
import com.gallarix.core.common.utils.PolicyUtils;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.core.configuration.VPNSettingsProvider;
import com.gallarix.core.dao.DeviceDetectedAttributeDao;
import com.gallarix.core.dao.RetryMsgDao;
import com.gallarix.core.dao.SmsMessagesDao;
import com.gallarix.core.dao.UrlThreatFactorsDao;
import com.gallarix.core.exceptions.NetworkConnectException;
import com.gallarix.core.exceptions.RuntimeIOException;
import com.gallarix.core.model.DeviceDetectedAttributeModel;
import com.gallarix.core.model.RetryMsg;
import com.gallarix.core.model.SMSMessagesModel;
import com.gallarix.core.retry_msg.RetryMsgHandler;
import com.gallarix.core.retry_msg.RetrySendMsgManager;
import com.gallarix.core.retry_msg.types.RetryMsgType;
import com.gallarix.core.server.apis.GetURLThreatFactorsApiMethod;
import com.gallarix.core.shared.model.AppThreatFactorsDetails;
import com.gallarix.core.shared.model.BasicThreatModel;
import com.gallarix.core.sms.SMSObserverManager;
import com.gallarix.core.sms.SmsMessage;
import com.gallarix.core.sms.SmsScanResult;
import com.gallarix.core.status.StatusNotifier;
import com.gallarix.core.threats.ThreatResultsListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SMS phishing. SMS_LIST: the links of new messages go to the gateway for their threat factors;
 * each message is stored as an SMS attribute with them (deleted messages are marked deleted), the
 * phishing threats go to the results listener and the attributes are reported. SMS_SCAN: schedules
 * an SMS scan. "clear_sms_data" drops the stored SMS data.
 */
public class SMSPhishingRetrySendMsgHandler implements RetryMsgHandler {

    static final String INSERTED = "INSERTED";
    static final String DELETED = "DELETED";

    private final GetURLThreatFactorsApiMethod urlThreatFactorsApi;
    private final DeviceDetectedAttributeDao attributeDao;
    private final UrlThreatFactorsDao urlThreatFactorsDao;
    private final VPNSettingsProvider vpnSettingsProvider;
    private final RetryMsgDao retryMsgDao;
    private final Utils utils;
    private final PolicyUtils policyUtils;
    private final CommonUtils commonUtils;
    private final RetrySendMsgManager retrySendMsgManager;
    private final SMSObserverManager smsObserverManager;
    private final DeviceSettings settings;
    private final SmsMessagesDao smsMessagesDao;
    private final StatusNotifier statusNotifier;
    private final ThreatResultsListener threatResultsListener;

    public SMSPhishingRetrySendMsgHandler(GetURLThreatFactorsApiMethod urlThreatFactorsApi,
                                          DeviceDetectedAttributeDao attributeDao,
                                          UrlThreatFactorsDao urlThreatFactorsDao,
                                          VPNSettingsProvider vpnSettingsProvider, RetryMsgDao retryMsgDao,
                                          Utils utils, PolicyUtils policyUtils, CommonUtils commonUtils,
                                          RetrySendMsgManager retrySendMsgManager,
                                          SMSObserverManager smsObserverManager, DeviceSettings settings,
                                          SmsMessagesDao smsMessagesDao, StatusNotifier statusNotifier,
                                          ThreatResultsListener threatResultsListener) {
        this.urlThreatFactorsApi = urlThreatFactorsApi;
        this.attributeDao = attributeDao;
        this.urlThreatFactorsDao = urlThreatFactorsDao;
        this.vpnSettingsProvider = vpnSettingsProvider;
        this.retryMsgDao = retryMsgDao;
        this.utils = utils;
        this.policyUtils = policyUtils;
        this.commonUtils = commonUtils;
        this.retrySendMsgManager = retrySendMsgManager;
        this.smsObserverManager = smsObserverManager;
        this.settings = settings;
        this.smsMessagesDao = smsMessagesDao;
        this.statusNotifier = statusNotifier;
        this.threatResultsListener = threatResultsListener;
    }

    @Override
    public boolean handleMsg(RetryMsg retryMsg) {
        if (RetryMsgType.SMS_SCAN.name().equals(retryMsg.retryType)) {
            smsObserverManager.scheduleSmsJob("periodicScan".equals(retryMsg.requestType));
            return true;
        }
        try {
            if ("clear_sms_data".equals(retryMsg.requestType)) {
                LogFacade.logInfo("Clearing the SMS phishing data");
                attributeDao.deleteAll();
                urlThreatFactorsDao.deleteAll();
                smsMessagesDao.deleteAll();
                settings.setSmsPhishingDataCleared(true);
            } else {
                SmsScanResult scan = new Gson().fromJson(retryMsg.payload, SmsScanResult.class);
                storeNewMessages(scan.getNewMessages());
                markDeleted(scan.getDeletedMessages());
            }
            reportThreats();
            retrySendMsgManager.addRetryMsg("SMSPhishingRetrySendMsgHandler", RetryMsgType.DEVICE_DETECTED_ATTRIBUTES,
                    new RetryMsg("", RetryMsgType.DEVICE_DETECTED_ATTRIBUTES.name(), "", null, "", 1,
                            new DateTime(DateTimeZone.UTC).plusDays(3).getMillis()));
            statusNotifier.report(StatusNotifier.StatusType.SMSPhishing);
            return true;
        } catch (RuntimeIOException | NetworkConnectException e) {
            LogFacade.logWarningWithThrowable("SMS phishing check failed", e);
            statusNotifier.report(StatusNotifier.StatusType.SMSPhishingError);
            return false;
        }
    }

    private void storeNewMessages(List<SmsMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        Set<String> urls = new LinkedHashSet<>();
        for (SmsMessage message : messages) {
            urls.addAll(message.getUrls());
        }
        Map<String, List<String>> factorsByUrl = new HashMap<>();
        String response = urlThreatFactorsApi.invoke(new Gson().toJson(urls));
        List<AppThreatFactorsDetails> details = response == null || response.trim().isEmpty() ? null
                : new Gson().<List<AppThreatFactorsDetails>>fromJson(response, new TypeToken<List<AppThreatFactorsDetails>>() {
        }.getType());
        if (details != null) {
            for (AppThreatFactorsDetails d : details) {
                if (d.getThreatFactors() != null) {
                    factorsByUrl.put(d.getHash(), Arrays.asList(d.getThreatFactors()));
                }
            }
        }
        for (SmsMessage message : messages) {
            Set<String> factors = new LinkedHashSet<>();
            for (String url : message.getUrls()) {
                List<String> f = factorsByUrl.get(url);
                if (f != null) {
                    factors.addAll(f);
                }
            }
            DeviceDetectedAttributeModel model = new DeviceDetectedAttributeModel();
            model.mAttributeId = message.getMsgId();
            model.mType = DeviceDetectedAttributesUtils.SMS_PHISHING;
            model.mValue = settings.shouldSendSmsContent() ? message.getMsg() : "";
            model.mState = INSERTED;
            model.mThreatFactors = new ArrayList<>(factors);
            model.mThreatId = DeviceDetectedAttributesUtils.SMS_PHISHING + "_" + message.getThreadId() + "_" + message.getMsgId();
            model.mMsgThreadId = message.getThreadId();
            model.mMsgAddress = message.getAddress();
            model.mMsgDate = message.getDate();
            model.mMsgURLs = message.getUrls();
            model.mMsgType = message.getMsgType();
            model.setEventTimestamp(System.currentTimeMillis());
            attributeDao.insert(model);

            SMSMessagesModel sent = new SMSMessagesModel();
            sent.mMsgId = message.getMsgId();
            sent.mMsgThreadId = message.getThreadId();
            sent.mMsgDate = message.getDate();
            smsMessagesDao.insert(sent);
        }
    }

    private void markDeleted(List<SmsMessage> messages) {
        if (messages == null) {
            return;
        }
        for (SmsMessage message : messages) {
            DeviceDetectedAttributeModel model = attributeDao.findByFields(message.getMsgId(), message.getThreadId(),
                    DeviceDetectedAttributesUtils.SMS_PHISHING, message.getDate());
            if (model != null) {
                model.mState = DELETED;
                attributeDao.update(model);
            }
        }
    }

    /** The threats of the stored messages that have threat factors. */
    private void reportThreats() {
        List<BasicThreatModel> threats = new ArrayList<>();
        for (DeviceDetectedAttributeModel model : attributeDao.getByTypeAndName(DeviceDetectedAttributesUtils.SMS_PHISHING, INSERTED)) {
            if (model.mThreatFactors != null && !model.mThreatFactors.isEmpty()) {
                BasicThreatModel threat = policyUtils.checkThreatFactorsForDeviceDetectedAttribute(model);
                if (threat != null) {
                    threats.add(threat);
                }
            }
        }
        LogFacade.logInfo("SMS phishing threats: " + threats.size());
        threatResultsListener.onAttributesResults(threats, DeviceDetectedAttributesUtils.SMS_PHISHING);
    }
}
