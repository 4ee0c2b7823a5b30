package com.gallarix.core.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.gallarix.core.common.data.CommonData;

import java.lang.reflect.Type;

/** Gson adapter that keeps a CommonData payload as the JSON object it is. */
public class CommonDataAdapter implements JsonSerializer<CommonData>, JsonDeserializer<CommonData> {

    @Override
    public JsonElement serialize(CommonData src, Type typeOfSrc, JsonSerializationContext context) {
        return src.getData();
    }

    @Override
    public CommonData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return new CommonData(json.getAsJsonObject());
    }
}
