package com.gallarix.core.common.data;

import com.google.gson.JsonObject;

/** A payload of any shape, kept as its JSON object (CommonDataAdapter). */
public class CommonData {
    private final JsonObject data;

    public CommonData(JsonObject data) {
        this.data = data;
    }

    public JsonObject getData() {
        return data;
    }
}
