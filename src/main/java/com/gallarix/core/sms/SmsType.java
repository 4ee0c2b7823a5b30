/*
 * Maps the numeric SMS type column to a named constant: -1, 1 and 2 become UNKNOWN, RECEIVED and
 * SENT. fromValue finds the match by a linear search over values().
 */
package com.gallarix.core.sms;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum SmsType {
    UNKNOWN(-1),
    RECEIVED(1),
    SENT(2);
    
    public static final SmsTypeCompanion Companion;
    private final int value;

    public static final class SmsTypeCompanion {
        private SmsTypeCompanion() {
        }

        public SmsTypeCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final SmsType fromValue(int type) {
            for (SmsType smsType : SmsType.values()) {
                if (smsType.value == type) {
                    return smsType;
                }
            }
            // Any other number, such as 3, throws, so callers that pass raw column values must
            // expect an IllegalArgumentException.
            throw new IllegalArgumentException("Invalid sms type: " + type);
        }
    }

    static {
        Companion = new SmsTypeCompanion(null);
    }

    private SmsType(int value) {
        this.value = value;
    }
}
