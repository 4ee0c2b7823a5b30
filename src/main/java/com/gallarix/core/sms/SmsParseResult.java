/*
 * Pairs the link-bearing messages from parseInbox, keyed by SmsId, with a date read as a number
 * from the parsed rows, where -1 means no date was taken. The map is kept as passed in, not
 * copied.
 */
package com.gallarix.core.sms;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class SmsParseResult {
    private final long latestMessageReceivedTime;
    private final Map<SmsId, SmsMessage> map;

    public SmsParseResult(Map<SmsId, SmsMessage> map, long latestMessageReceivedTime) {
        Intrinsics.checkParameterIsNotNull(map, "map");
        this.map = map;
        this.latestMessageReceivedTime = latestMessageReceivedTime;
    }

    public final Map<SmsId, SmsMessage> getMap() {
        return this.map;
    }

    public final long getLatestMessageReceivedTime() {
        return this.latestMessageReceivedTime;
    }

    @Override
    public int hashCode() {
        Map<SmsId, SmsMessage> map = this.map;
        int hashCode = (map != null ? map.hashCode() : 0) * 31;
        long time = this.latestMessageReceivedTime;
        // Folds the long into an int by XORing its high and low 32 bits, the same mixing
        // Long.hashCode uses.
        return hashCode + ((int) (time ^ (time >>> 32)));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SmsParseResult) {
            SmsParseResult smsParseResult = (SmsParseResult) obj;
            if (Intrinsics.areEqual(this.map, smsParseResult.map) && this.latestMessageReceivedTime == smsParseResult.latestMessageReceivedTime) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "SMSParseWrapper(map=" + this.map + ", latestMessageReceivedTime=" + this.latestMessageReceivedTime + ")";
    }
}
