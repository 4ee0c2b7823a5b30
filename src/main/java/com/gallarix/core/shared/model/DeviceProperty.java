package com.gallarix.core.shared.model;

/**
 * One reported device property (root checks, MiTM checks, ...): its key, its value ("true" and
 * "false" for the boolean ones) and optional extra data. Sent as JSON in PROPERTIES_LIST messages.
 */
public class DeviceProperty {

    private String key;
    private String value;
    private String extra;

    public DeviceProperty(String key, boolean value, String extra) {
        this(key, Boolean.toString(value), extra);
    }

    public DeviceProperty(String key, String value, String extra) {
        this.key = key;
        this.value = value;
        this.extra = extra;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = Boolean.toString(value);
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "DeviceProperty{key='" + key + "', value='" + value + "'}";
    }
}
