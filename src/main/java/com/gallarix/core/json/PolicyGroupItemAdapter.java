/*
 * Maps a PolicyGroupItem to and from a single-key JSON object whose key is the item's name, such
 * as {"g1": {"summary": "s"}}. Reading parses the inner object by reflection and copies the key
 * into the name; writing emits only the summary field under the name.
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
import com.gallarix.core.model.policy.PolicyGroupItem;

import java.lang.reflect.Type;
import java.util.Map;

public class PolicyGroupItemAdapter implements JsonDeserializer<PolicyGroupItem>, JsonSerializer<PolicyGroupItem> {
    /**
     * No adapters are registered on this builder, so the Gson built from it parses PolicyGroupItem
     * by field reflection and never calls back into this adapter.
     */
    private static GsonBuilder builder = new GsonBuilder();

    @Override
    public PolicyGroupItem deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return deserializeGroupItem(json, type, context);
    }

    @Override
    public JsonElement serialize(PolicyGroupItem src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeGroupItem(src, typeOfSrc, context);
    }

    public PolicyGroupItem deserializeGroupItem(JsonElement json, Type type, JsonDeserializationContext context) {
        Gson gson = builder.create();
        // Only the first entry is used and any further keys are ignored; an empty object makes
        // next() throw NoSuchElementException.
        Map.Entry<String, JsonElement> entry = json.getAsJsonObject().entrySet().iterator().next();
        PolicyGroupItem item = gson.fromJson(entry.getValue(), PolicyGroupItem.class);
        item.setName(entry.getKey());
        return item;
    }

    public JsonElement serializeGroupItem(PolicyGroupItem item, Type type, JsonSerializationContext context) {
        JsonObject root = new JsonObject();
        JsonObject itemObj = new JsonObject();
        itemObj.addProperty("summary", item.getSummary());
        root.add(item.getName(), itemObj);
        return root;
    }
}
