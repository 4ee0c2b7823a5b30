/*
 * Maps a PolicyMitigationItem to and from a single-key JSON object keyed by the item's name.
 * Reading parses the inner object with a Gson that has the lenient RiskLevel and ThreatAction
 * readers, then sets the name from the key. Writing emits risk_level and the two action lists, as
 * in {"m1": {"risk_level": ..., "actions_on": [...], "actions_off": [...]}}.
 */
package com.gallarix.core.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.gallarix.core.model.policy.PolicyMitigationItem;
import com.gallarix.core.policy.enums.RiskLevel;
import com.gallarix.core.policy.enums.ThreatAction;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class PolicyMitigationItemAdapter implements JsonDeserializer<PolicyMitigationItem>, JsonSerializer<PolicyMitigationItem> {
    /**
     * Registers only the two enum readers and not this adapter, so parsing the inner object as
     * PolicyMitigationItem uses reflection and does not come back here.
     */
    private static GsonBuilder builder = new GsonBuilder()
            .registerTypeAdapter(RiskLevel.class, new RiskLevelAdapter())
            .registerTypeAdapter(ThreatAction.class, new ThreatActionAdapter());

    @Override
    public PolicyMitigationItem deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return deserializeMitigationItem(json, type, context);
    }

    @Override
    public JsonElement serialize(PolicyMitigationItem src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeMitigationItem(src, typeOfSrc, context);
    }

    public PolicyMitigationItem deserializeMitigationItem(JsonElement json, Type type, JsonDeserializationContext context) {
        Gson gson = builder.create();
        // Only the first entry is read; an empty object makes next() throw NoSuchElementException.
        Map.Entry<String, JsonElement> entry = json.getAsJsonObject().entrySet().iterator().next();
        PolicyMitigationItem item = gson.fromJson(entry.getValue(), PolicyMitigationItem.class);
        item.setName(entry.getKey());
        return item;
    }

    public JsonElement serializeMitigationItem(PolicyMitigationItem item, Type type, JsonSerializationContext context) {
        Gson gson = builder.create();
        JsonObject root = new JsonObject();

        JsonObject itemObj = new JsonObject();
        // risk_level uses the enum's toString(), so getRiskLevel() must not return null.
        itemObj.addProperty("risk_level", item.getRiskLevel().toString());
        // The TypeToken keeps the ThreatAction element type for both lists. ThreatActionAdapter
        // only deserializes, so the constants are written in Gson's default enum form.
        Type stringListType = new TypeToken<List<ThreatAction>>() {
        }.getType();
        itemObj.add("actions_on", gson.toJsonTree(item.getActionsOn(), stringListType));
        itemObj.add("actions_off", gson.toJsonTree(item.getActionsOff(), stringListType));

        root.add(item.getName(), itemObj);
        return root;
    }
}
