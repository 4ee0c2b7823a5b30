package com.gallarix.core.dda;

import com.gallarix.b.a.a.b_2;
import com.gallarix.b.a.a.f_2;

import java.io.Serializable;
import java.util.List;

import org.a.a.c.a.a_2;

/**
 * Serializable value object. The serialVersionUID must stay fixed so that instances serialized
 * earlier still deserialize after fields are added.
 */
public class DeviceDetectedAttribute implements Serializable {
    private static final long serialVersionUID = -4060037261593636081L;

    private String id;

    private String value;

    private long eventTimestamp;

    private String deviceDetectedAttributeType;

    private String deviceDetectedAttributeState;

    private List<String> threatFactors;

    /**
     * Leaves every reference field null and the timestamp at 0.
     */
    public DeviceDetectedAttribute() {
    }

    /**
     * The timestamp is not taken from the arguments; it is set here from new b_2(f_2.a).a(). Two
     * objects built from equal arguments may therefore differ in equals and hashCode.
     */
    public DeviceDetectedAttribute(String id, String value, String deviceDetectedAttributeType, String deviceDetectedAttributeState, List<String> threatFactors) {
        this.id = id;
        this.value = value;
        this.eventTimestamp = new b_2(f_2.a).a();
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
        // Returns the stored list itself, so a caller that modifies it also changes this object's
        // equals and hashCode results.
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
        // Comparing getClass() rather than using instanceof means a subclass instance is never
        // equal to a DeviceDetectedAttribute, which keeps equals symmetric.
        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }

        DeviceDetectedAttribute compareObj = (DeviceDetectedAttribute) obj;

        // All six fields take part. hashCode uses the same six, so a field added to one method
        // must be added to the other.
        return new a_2().
                a(this.eventTimestamp, compareObj.eventTimestamp).
                a(this.id, compareObj.id).
                a(this.value, compareObj.value).
                a(this.deviceDetectedAttributeType, compareObj.deviceDetectedAttributeType).
                a(this.deviceDetectedAttributeState, compareObj.deviceDetectedAttributeState).
                a(this.threatFactors, compareObj.threatFactors).
                a();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public int hashCode() {
        // Keep this field list in step with equals so that equal objects produce the same hash.
        return new org.a.a.c.a.b_2(17, 37).
                a(this.id).
                a(this.value).
                a(this.eventTimestamp).
                a(this.deviceDetectedAttributeType).
                a(this.deviceDetectedAttributeState).
                a(this.threatFactors).
                a();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String toString() {
        return "DeviceDetectedAttribute[" +
                "id='" + id + '\'' +
                ", value='" + value + '\'' +
                ", eventTimestamp=" + eventTimestamp +
                ", deviceDetectedAttributeType=" + deviceDetectedAttributeType +
                ", deviceDetectedAttributeState=" + deviceDetectedAttributeState +
                ", threatFactors=" + threatFactors +
                ']';
    }

    /**
     * There is no setter for deviceDetectedAttributeType or deviceDetectedAttributeState; only the
     * constructor sets them.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
