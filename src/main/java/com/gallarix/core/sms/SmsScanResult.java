/*
 * Carries one scan's outcome: newly found messages, messages detected as deleted, and the
 * periodicScan flag the scan ran with. Both lists must be non-null. Equality and hashing cover all
 * three fields.
 */
package com.gallarix.core.sms;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.List;

public final class SmsScanResult implements Serializable {
    private final List<SmsMessage> deletedMessages;
    /**
     * Has no getter, so the flag is visible only through toString, equals and hashCode.
     */
    private final boolean periodicScan;
    private final List<SmsMessage> newMessages;

    public SmsScanResult(List<SmsMessage> newMessages, List<SmsMessage> deletedMessages, boolean periodicScan) {
        Intrinsics.checkParameterIsNotNull(newMessages, "newMessages");
        Intrinsics.checkParameterIsNotNull(deletedMessages, "deletedMessages");
        this.newMessages = newMessages;
        this.deletedMessages = deletedMessages;
        this.periodicScan = periodicScan;
    }

    public final List<SmsMessage> getNewMessages() {
        return this.newMessages;
    }

    public final List<SmsMessage> getDeletedMessages() {
        return this.deletedMessages;
    }

    @Override
    public String toString() {
        return "SMSModelsWrapper{NewMessages='" + this.newMessages + "'DeletedMessages='" + this.deletedMessages + "'PeriodicScan='" + this.periodicScan + "'}";
    }

    @Override
    public int hashCode() {
        List<SmsMessage> newMessages = this.newMessages;
        int hashCode = (newMessages != null ? newMessages.hashCode() : 0) * 31;
        List<SmsMessage> deletedMessages = this.deletedMessages;
        hashCode = (hashCode + (deletedMessages != null ? deletedMessages.hashCode() : 0)) * 31;
        boolean periodicScan = this.periodicScan;
        // The branch leaves the value as it was; the flag adds 1 to the hash when true and 0 when
        // false.
        if (periodicScan) {
            periodicScan = true;
        }
        return hashCode + (periodicScan ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SmsScanResult) {
            SmsScanResult smsScanResult = (SmsScanResult) obj;
            // The lists are compared element by element and in order, so the same messages in a
            // different order make the results unequal.
            if (Intrinsics.areEqual(this.newMessages, smsScanResult.newMessages) && Intrinsics.areEqual(this.deletedMessages, smsScanResult.deletedMessages) && this.periodicScan == smsScanResult.periodicScan) {
                return true;
            }
        }
        return false;
    }
}
