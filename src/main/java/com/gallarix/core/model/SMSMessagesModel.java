package com.gallarix.core.model;

/** Row of table sms_messages: an SMS already scanned. */
public class SMSMessagesModel {
    public Long id;
    public String mMsgId;
    public String mMsgThreadId;
    public String mMsgDate;

    public SMSMessagesModel() {
    }
}
