/*
 * Holds one detected device attribute as a serializable value object: an id, a value, a type, a
 * state, a list of threat factors and an event time in UTC milliseconds. The five-argument
 * constructor stamps the time itself. Setters exist for id, value, time and threat factors but not
 * for type or state. Equality, hashing and the text form all cover the same six fields.
 */
package com.gallarix.core.dda;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DeviceDetectedAttribute implements Serializable {
    private static final long serialVersionUID = -4060037261593636081L;

    private String id;

    private String value;

    /**
     * Milliseconds since the epoch; it stays 0 when the no-argument constructor is used and
     * setEventTimestamp is never called.
     */
    private long eventTimestamp;

    private String deviceDetectedAttributeType;

    private String deviceDetectedAttributeState;

    private List<String> threatFactors;

    /**
     * Leaves every String and the list null and the timestamp 0. Type and state have no setter, so
     * they stay null on this path.
     */
    public DeviceDetectedAttribute() {
    }

    /**
     * The timestamp is not taken from the arguments; it is set here from new DateTime(DateTimeZone.UTC).getMillis(). Two
     * objects built from equal arguments may therefore differ in equals and hashCode.
     */
    public DeviceDetectedAttribute(String id, String value, String deviceDetectedAttributeType, String deviceDetectedAttributeState, List<String> threatFactors) {
        this.id = id;
        this.value = value;
        this.eventTimestamp = new DateTime(DateTimeZone.UTC).getMillis();
        this.deviceDetectedAttributeType = deviceDetectedAttributeType;
        this.deviceDetectedAttributeState = deviceDetectedAttributeState;
        this.threatFactors = threatFactors;
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @return the eventTimestamp
     */
    public long getEventTimestamp() {
        return eventTimestamp;
    }

    /**
     * @return the deviceDetectedAttributeType
     */
    public String getDeviceDetectedAttributeType() {
        return deviceDetectedAttributeType;
    }

    /**
     * @return the deviceDetectedAttributeState
     */
    public String getDeviceDetectedAttributeState() {
        return deviceDetectedAttributeState;
    }

    /**
     * @return the threatFactors
     */
    public List<String> getThreatFactors() {
        return threatFactors;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @param eventTimestamp the eventTimestamp to set
     */
    public void setEventTimestamp(long eventTimestamp) {
        this.eventTimestamp = eventTimestamp;
    }

    /**
     * @param threatFactors the threatFactors to set
     */
    public void setThreatFactors(List<String> threatFactors) {
        // Stores the caller's list reference as it is, so later changes to that list show up in
        // getThreatFactors, equals, hashCode and toString.
        this.threatFactors = threatFactors;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Because the exact runtime classes are compared, a subclass instance never equals a plain
        // DeviceDetectedAttribute, which keeps the relation symmetric.
        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }

        DeviceDetectedAttribute compareObj = (DeviceDetectedAttribute) obj;

        // All six fields must match; Strings and the list are compared with equals, and two null
        // fields count as equal.
        return new EqualsBuilder().
                append(this.eventTimestamp, compareObj.eventTimestamp).
                append(this.id, compareObj.id).
                append(this.value, compareObj.value).
                append(this.deviceDetectedAttributeType, compareObj.deviceDetectedAttributeType).
                append(this.deviceDetectedAttributeState, compareObj.deviceDetectedAttributeState).
                append(this.threatFactors, compareObj.threatFactors).
                isEquals();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal objects give equal hash codes;
        // the field order differs from equals, which does not affect that rule.
        return new HashCodeBuilder(17, 37).
                append(this.id).
                append(this.value).
                append(this.eventTimestamp).
                append(this.deviceDetectedAttributeType).
                append(this.deviceDetectedAttributeState).
                append(this.threatFactors).
                toHashCode();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String toString() {
        // Only id and value are wrapped in quotes; null fields print as null, and the list prints
        // in its own toString form.
        return "DeviceDetectedAttribute[" +
                "id='" + id + '\'' +
                ", value='" + value + '\'' +
                ", eventTimestamp=" + eventTimestamp +
                ", deviceDetectedAttributeType=" + deviceDetectedAttributeType +
                ", deviceDetectedAttributeState=" + deviceDetectedAttributeState +
                ", threatFactors=" + threatFactors +
                ']';
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
