package com.gallarix.core.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.gallarix.core.model.policy.PolicyActionParam;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Wire form of an action_params entry: a single-key object, {"<action>": {"<name>": "<value>", ...}}, like
 * the group and mitigation items.
 */
public class PolicyActionParamTypeAdapter implements JsonDeserializer<PolicyActionParam>, JsonSerializer<PolicyActionParam> {

    @Override
    public PolicyActionParam deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        Map.Entry<String, JsonElement> entry = json.getAsJsonObject().entrySet().iterator().next();
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, JsonElement> param : entry.getValue().getAsJsonObject().entrySet()) {
            params.put(param.getKey(), param.getValue().getAsString());
        }
        return new PolicyActionParam(entry.getKey(), params);
    }

    @Override
    public JsonElement serialize(PolicyActionParam src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject params = new JsonObject();
        for (Map.Entry<String, String> param : src.params.entrySet()) {
            params.addProperty(param.getKey(), param.getValue());
        }
        JsonObject root = new JsonObject();
        root.add(src.action, params);
        return root;
    }
}
