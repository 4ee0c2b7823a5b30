package com.gallarix.core.shared.model;

import com.gallarix.core.policy.enums.ThreatAction;
import com.gallarix.core.policy.enums.ThreatType;

import java.util.List;
import java.util.Map;

/**
 * A threat raised by a device property (root, MiTM, settings): the property's key, value and title.
 */
public class PropertyInfo extends BasicThreatModel {

    private String key;
    private String value;
    private String title;

    public PropertyInfo() {
        setThreatType(ThreatType.PROPERTY);
    }

    public PropertyInfo(String threatId, List<ThreatAction> threatOn, List<ThreatAction> threatOff,
                        long timestamp, String description, Map<String, Map<String, String>> actionsParameters) {
        super(threatId, ThreatType.PROPERTY, threatOn, threatOff, timestamp, description, actionsParameters);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
