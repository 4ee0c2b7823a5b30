package com.gallarix.core.shared.model;

/**
 * The message a phishing SMS threat refers to (thread, id, sender), stored as JSON with the threat.
 */
public class SMSPhishingExtraData {

    private String msgThreadId;
    private String msgId;
    private String msgAddress;

    public SMSPhishingExtraData(String msgThreadId, String msgId, String msgAddress) {
        this.msgThreadId = msgThreadId;
        this.msgId = msgId;
        this.msgAddress = msgAddress;
    }

    public String getMsgThreadId() {
        return msgThreadId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgAddress() {
        return msgAddress;
    }
}
