package com.gallarix.core.model;

/** Row of table device_property. */
public class DevicePropertyModel {
    public Long id;
    public String threatId;
    public String key;
    public String value;
    public String extra;
    public Long lastSigTime;
    public Long eventTimestamp;

    public DevicePropertyModel() {
    }
}
