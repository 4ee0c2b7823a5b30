/*
 * Result object handed to SDK callbacks. It pairs an event type code
 * (AUTHORIZATION_SUCCESS_EVENT_TYPE, AUTHORIZATION_FAILURE_EVENT_TYPE or
 * MISSING_PERMISSIONS_EVENT_TYPE) with a message and an optional array of extra strings. Only code
 * inside this package can create one, as SBMClient does when the core cannot be created. toString
 * turns the type code into a readable name through getDescription.
 */
package com.gallarix.sdk;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

/**
 * A container for {@link SBMClient} event type and information
 */
public final class SBMEventResult implements Serializable {

    /**
     * Authorization success event type
     */
    public static final int AUTHORIZATION_SUCCESS_EVENT_TYPE = 0;

    /**
     * Authorization failure event type
     */
    public static final int AUTHORIZATION_FAILURE_EVENT_TYPE = 1;

    /**
     * Missing permissions event type
     */
    public static final int MISSING_PERMISSIONS_EVENT_TYPE = 2;

    private final int type;
    private final String message;
    private String[] extra;

    /**
     * Package-private, so code outside the SDK package can only read results; this constructor
     * never sets extra.
     */
    SBMEventResult(int type, String message) {
        this.type = type;
        this.message = message;
    }

    /**
     * @return {@link SBMEventResult} Type
     */
    public int getType() {
        return type;
    }

    /**
     * @return {@link SBMEventResult} Message
     */
    public String getMessage() {
        return message;
    }


    /**
     * @return {@link SBMEventResult} Extra {@link String} array
     */
    public String[] getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "SBMEventResult{" +
                "Type=" + getDescription(type) +
                ", Message='" + message + '\'' +
                ", Extra=" + Arrays.toString(extra) +
                '}';
    }

    /**
     * Maps the three known codes to names; any other code returns null, which toString prints as
     * Type=null.
     */
    private static String getDescription(int resultType) {
        switch (resultType) {
            case AUTHORIZATION_SUCCESS_EVENT_TYPE:
                return "AUTHORIZATION_SUCCESS";
            case AUTHORIZATION_FAILURE_EVENT_TYPE:
                return "AUTHORIZATION_FAILURE";
            case MISSING_PERMISSIONS_EVENT_TYPE:
                return "MISSING_PERMISSIONS_EVENT_TYPE";
            default:
                return null;
        }
    }

    /**
     * Has source retention, so it only serves compile-time checks and is gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface EventType {
    }
}
