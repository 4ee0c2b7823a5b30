/*
 * Identity key for an SMS row, made of message id, thread id and date strings. equals and hashCode
 * use all three, so instances work as HashMap keys in parsing and deleted-message detection, and
 * two rows match only when every part matches.
 */
package com.gallarix.core.sms;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class SmsId implements Serializable {
    private String msgId;
    private String threadId;
    private final String date;

    public SmsId(String msgId, String threadId, String date) {
        Intrinsics.checkParameterIsNotNull(msgId, "msgId");
        Intrinsics.checkParameterIsNotNull(threadId, "threadId");
        Intrinsics.checkParameterIsNotNull(date, "date");
        this.msgId = msgId;
        this.threadId = threadId;
        this.date = date;
    }

    public final String getMsgId() {
        return this.msgId;
    }

    public final String getThreadId() {
        return this.threadId;
    }

    public final String getDate() {
        return this.date;
    }

    @Override
    public String toString() {
        return "SMSIDWrapper(msgId=" + this.msgId + ", threadId=" + this.threadId + ", date=" + this.date + ")";
    }

    @Override
    public int hashCode() {
        // Uses a 31-multiplier fold over the three parts. Example: msgId "a", threadId "b", date
        // "c" give ((97*31)+98)*31+99 = 96354. A null part counts as 0, although the constructor
        // rejects nulls.
        int i = 0;
        String msgId = this.msgId;
        int hashCode = (msgId != null ? msgId.hashCode() : 0) * 31;
        String threadId = this.threadId;
        int hashCode2 = (hashCode + (threadId != null ? threadId.hashCode() : 0)) * 31;
        String date = this.date;
        if (date != null) {
            i = date.hashCode();
        }
        return hashCode2 + i;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SmsId) {
            SmsId smsId = (SmsId) obj;
            if (Intrinsics.areEqual(this.msgId, smsId.msgId) && Intrinsics.areEqual(this.threadId, smsId.threadId) && Intrinsics.areEqual(this.date, smsId.date)) {
                return true;
            }
        }
        return false;
    }
}
