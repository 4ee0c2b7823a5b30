package com.gallarix.core.common.utils;

import com.gallarix.core.dao.DeviceDetectedAttributeDao;
import com.gallarix.core.db.DatabaseHolder;
import com.gallarix.core.model.DeviceDetectedAttributeModel;
import com.gallarix.core.sms.SmsId;
import com.gallarix.core.sms.SmsMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the stored device detected attributes; the SMS phishing ones as messages by their ids.
 */
public class DeviceDetectedAttributesUtils {

    public static final String SMS_PHISHING = "SMS_PHISHING";

    private final DatabaseHolder database;

    public DeviceDetectedAttributesUtils(DatabaseHolder database) {
        this.database = database;
    }

    public int countByType(String type) {
        return dao().countByType(type);
    }

    /** The SMS attributes in the state, by message id (a map the caller may change). */
    public Map<SmsId, SmsMessage> findAllSMSAttributesAsMapByState(String state) {
        return toMap(dao().getByTypeAndName(SMS_PHISHING, state));
    }

    /** The SMS attributes in the state whose message is newer than the time. */
    public Map<SmsId, SmsMessage> findAllSMSAttributesAsMapByStateAndDateRange(String state, long fromTime) {
        return toMap(dao().getByTypeAndTimeAfter(SMS_PHISHING, state, fromTime));
    }

    private DeviceDetectedAttributeDao dao() {
        return database.getDeviceDetectedAttributeDao();
    }

    private static Map<SmsId, SmsMessage> toMap(List<DeviceDetectedAttributeModel> models) {
        Map<SmsId, SmsMessage> map = new HashMap<>();
        for (DeviceDetectedAttributeModel model : models) {
            map.put(new SmsId(model.mAttributeId, model.mMsgThreadId, model.mMsgDate), new SmsMessage(model));
        }
        return map;
    }
}
