package com.gallarix.core.common.adapters;

import com.gallarix.core.shared.model.BaseDeviceConfiguration;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads and writes a BaseDeviceConfiguration as the JSON object of its settings map.
 */
public class BaseDeviceConfigurationAdapter
        implements JsonSerializer<BaseDeviceConfiguration>, JsonDeserializer<BaseDeviceConfiguration> {
    private static final Type MAP_TYPE = new TypeToken<Map<String, Object>>() {
    }.getType();

    @Override
    public BaseDeviceConfiguration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        Map<String, Object> configMap = context.deserialize(json, MAP_TYPE);
        return new BaseDeviceConfiguration(configMap);
    }

    @Override
    public JsonElement serialize(BaseDeviceConfiguration src, Type typeOfSrc, JsonSerializationContext context) {
        return context.serialize(src.getConfigMap(), MAP_TYPE);
    }
}
