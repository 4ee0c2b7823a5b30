/*
 * Converts PolicyItemType to and from its JSON name string through the enum's own fromJsonName and
 * getJsonName mappings, and reading tolerates names the enum does not recognise.
 */
package com.gallarix.core.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.gallarix.core.common.logging.LogFacade;
import com.gallarix.core.policy.enums.PolicyItemType;

import java.lang.reflect.Type;

public class PolicyItemTypeAdapter implements JsonDeserializer<PolicyItemType>, JsonSerializer<PolicyItemType> {
    @Override
    public PolicyItemType deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return deserializePolicyItemType(json, type, context);
    }

    @Override
    public JsonElement serialize(PolicyItemType src, Type typeOfSrc, JsonSerializationContext context) {
        return serializePolicyItemType(src, typeOfSrc, context);
    }

    public PolicyItemType deserializePolicyItemType(JsonElement json, Type type, JsonDeserializationContext context) {
        PolicyItemType itemType;
        try {
            // If fromJsonName throws IllegalArgumentException, the value becomes UNKNOWN and a
            // warning is logged, so one unexpected type string does not abort parsing the
            // surrounding policy. getAsString on an object element still throws.
            itemType = PolicyItemType.fromJsonName(json.getAsString());
        } catch (IllegalArgumentException e) {
            itemType = PolicyItemType.UNKNOWN;
            LogFacade.logWarningWithThrowable("PolicyItemType error parsing", e);
        }
        return itemType;
    }

    /**
     * Writes the JSON name, not the Java constant name.
     */
    public JsonElement serializePolicyItemType(PolicyItemType src, Type type, JsonSerializationContext context) {
        return new JsonPrimitive(src.getJsonName());
    }
}
