/*
 * Reads a ThreatAction by an exact, case-sensitive match of the JSON string against each
 * constant's name().
 */
package com.gallarix.core.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.gallarix.core.policy.enums.ThreatAction;

import java.lang.reflect.Type;

public final class ThreatActionAdapter implements JsonDeserializer<ThreatAction> {
    @Override
    public ThreatAction deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return deserializeThreatAction(json, type, context);
    }

    public ThreatAction deserializeThreatAction(JsonElement json, Type type, JsonDeserializationContext context) {
        for (ThreatAction v : ThreatAction.values()) {
            if (v.name().equals(json.getAsString())) {
                return v;
            }
        }
        // A string that matches no constant, including one that differs only in case, becomes
        // NO_OP without any log entry.
        return ThreatAction.NO_OP;
    }
}
