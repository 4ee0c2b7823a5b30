package com.gallarix.core.shared.model;

import com.gallarix.core.policy.enums.ThreatType;

/**
 * A threat raised by a device detected attribute, such as a phishing link in an SMS: besides the
 * attribute's key, value and title, the message it was found in.
 */
public class DeviceDetectedAttributeInfo extends BasicThreatModel {

    private String key;
    private String value;
    private String title;

    private String msgThreadId;
    private String msgId;
    private String msgAddress;

    public DeviceDetectedAttributeInfo() {
        setThreatType(ThreatType.DEVICE_DETECTED_ATTRIBUTE);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsgThreadId() {
        return msgThreadId;
    }

    public void setMsgThreadId(String msgThreadId) {
        this.msgThreadId = msgThreadId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgAddress() {
        return msgAddress;
    }

    public void setMsgAddress(String msgAddress) {
        this.msgAddress = msgAddress;
    }
}
