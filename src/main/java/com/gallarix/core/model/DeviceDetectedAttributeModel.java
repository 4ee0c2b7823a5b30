package com.gallarix.core.model;

import java.util.List;

/** Row of table device_detected_attribute (e.g. an SMS with links). */
public class DeviceDetectedAttributeModel {
    public Long id;
    public String mAttributeId;
    public String mType;
    public String mValue;
    public String mState;
    public List<String> mThreatFactors;
    private Long eventTimestamp;
    public String mThreatId;
    public String mMsgThreadId;
    public String mMsgAddress;
    public String mMsgDate;
    public List<String> mMsgURLs;
    public String mMsgType;
    public String mClientIdentifier;

    public DeviceDetectedAttributeModel() {
    }

    public Long getEventTimestamp() {
        return eventTimestamp;
    }

    public void setEventTimestamp(Long eventTimestamp) {
        this.eventTimestamp = eventTimestamp;
    }
}
