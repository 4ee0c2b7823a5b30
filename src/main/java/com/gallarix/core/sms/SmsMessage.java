/*
 * Holds one SMS as strings plus two string lists: links found in the body and threat factors. It
 * is built either from raw cursor fields, with both lists starting empty, or from a
 * DeviceDetectedAttributeModel whose message fields map one to one onto the properties. urls is
 * the only field with a setter, which the cursor parser uses after link extraction. equals and
 * hashCode cover all eight fields, so a message stops being equal to an earlier copy once its URL
 * list is replaced.
 */
package com.gallarix.core.sms;

import com.gallarix.core.model.DeviceDetectedAttributeModel;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class SmsMessage implements Serializable {
    private final String address;
    private final String date;
    private final String msgId;
    private String msg;
    private final String msgType;
    private List<String> urls;
    private final List<String> threatFactors;
    private final String threadId;

    /**
     * Every argument must be non-null. The lists are stored by reference, so later changes the
     * caller makes to them show through.
     */
    public SmsMessage(String msgId, String threadId, String address, String date, String msg, String msgType, List<String> urls, List<String> threatFactors) {
        Intrinsics.checkParameterIsNotNull(msgId, "msgId");
        Intrinsics.checkParameterIsNotNull(threadId, "threadId");
        Intrinsics.checkParameterIsNotNull(address, "address");
        Intrinsics.checkParameterIsNotNull(date, "date");
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        Intrinsics.checkParameterIsNotNull(msgType, "msgType");
        Intrinsics.checkParameterIsNotNull(urls, "urLs");
        Intrinsics.checkParameterIsNotNull(threatFactors, "threatFactors");
        this.msgId = msgId;
        this.threadId = threadId;
        this.address = address;
        this.date = date;
        this.msg = msg;
        this.msgType = msgType;
        this.urls = urls;
        this.threatFactors = threatFactors;
    }

    public final String getMsgId() {
        return this.msgId;
    }

    public final String getThreadId() {
        return this.threadId;
    }

    public final String getAddress() {
        return this.address;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final String getMsgType() {
        return this.msgType;
    }

    public final List<String> getUrls() {
        return this.urls;
    }

    public final void setUrls(List<String> urls) {
        Intrinsics.checkParameterIsNotNull(urls, "<set-?>");
        this.urls = urls;
    }

    public final List<String> getThreatFactors() {
        return this.threatFactors;
    }

    // Argument checks run before delegating to the primary constructor
    public SmsMessage(String msgId, String threadId, String address, String date, String msg, String type) {
        // Each call creates its own two ArrayLists, so messages built this way never share list
        // instances.
        this(checkParameter(msgId, "msgId"), checkParameter(threadId, "threadId"), checkParameter(address, "address"),
                checkParameter(date, "date"), checkParameter(msg, "msg"), checkParameter(type, "type"),
                new ArrayList(), new ArrayList());
    }

    /**
     * mAttributeId becomes msgId and mValue becomes the body. The model null check runs first,
     * because it sits in the first argument, and any null field throws before any assignment.
     */
    public SmsMessage(DeviceDetectedAttributeModel model) {
        this(checkExpression(checkParameter(model, "model").mAttributeId, "model.mAttributeId"),
                checkExpression(model.mMsgThreadId, "model.mMsgThreadId"),
                checkExpression(model.mMsgAddress, "model.mMsgAddress"),
                checkExpression(model.mMsgDate, "model.mMsgDate"),
                checkExpression(model.mValue, "model.mValue"),
                checkExpression(model.mMsgType, "model.mMsgType"),
                checkExpression(model.mMsgURLs, "model.mMsgURLs"),
                checkExpression(model.mThreatFactors, "model.mThreatFactors"));
    }

    /**
     * Returns its argument so the check can sit inside a this(...) call, where no statement may
     * come before the delegation.
     */
    private static <T> T checkParameter(T value, String name) {
        Intrinsics.checkParameterIsNotNull(value, name);
        return value;
    }

    /**
     * Like checkParameter, but uses Kotlin's expression-value check, with the source expression as
     * the label.
     */
    private static <T> T checkExpression(T value, String expression) {
        Intrinsics.checkExpressionValueIsNotNull(value, expression);
        return value;
    }

    @Override
    public String toString() {
        return "SMSModelWrapper{mMsgId='" + this.msgId + "', mThreadId='" + this.threadId + "', mAddress='" + this.address + "', mDate='" + this.date + "', mMsg='" + this.msg + "', mMsgType='" + this.msgType + "', mURLs=" + this.urls + ", mThreatFactors=" + this.threatFactors + "}";
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SmsMessage) {
            SmsMessage smsMessage = (SmsMessage) obj;
            // The lists are compared with List.equals, that is element by element and in order.
            if (Intrinsics.areEqual(this.msgId, smsMessage.msgId) && Intrinsics.areEqual(this.threadId, smsMessage.threadId) && Intrinsics.areEqual(this.address, smsMessage.address) && Intrinsics.areEqual(this.date, smsMessage.date) && Intrinsics.areEqual(this.msg, smsMessage.msg) && Intrinsics.areEqual(this.msgType, smsMessage.msgType) && Intrinsics.areEqual(this.urls, smsMessage.urls) && Intrinsics.areEqual(this.threatFactors, smsMessage.threatFactors)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds all eight fields with multiplier 31 in the same order equals checks them, so equal
        // messages hash alike.
        int i = 0;
        String msgId = this.msgId;
        int hashCode = (msgId != null ? msgId.hashCode() : 0) * 31;
        String threadId = this.threadId;
        hashCode = (hashCode + (threadId != null ? threadId.hashCode() : 0)) * 31;
        String address = this.address;
        hashCode = (hashCode + (address != null ? address.hashCode() : 0)) * 31;
        String date = this.date;
        hashCode = (hashCode + (date != null ? date.hashCode() : 0)) * 31;
        String msg = this.msg;
        hashCode = (hashCode + (msg != null ? msg.hashCode() : 0)) * 31;
        String msgType = this.msgType;
        hashCode = (hashCode + (msgType != null ? msgType.hashCode() : 0)) * 31;
        List<String> urls = this.urls;
        hashCode = (hashCode + (urls != null ? urls.hashCode() : 0)) * 31;
        List<String> threatFactors = this.threatFactors;
        if (threatFactors != null) {
            i = threatFactors.hashCode();
        }
        return hashCode + i;
    }
}
