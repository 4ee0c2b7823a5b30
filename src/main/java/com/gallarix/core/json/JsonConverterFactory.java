package com.gallarix.core.json;

import dagger.internal.Factory;

/**
 * Each get() builds a new JsonConverter.
 */
public final class JsonConverterFactory implements Factory<JsonConverter> {
    public JsonConverterFactory() {
    }

    @Override
    public JsonConverter get() {
        return new JsonConverter();
    }

    public static JsonConverterFactory create() {
        return new JsonConverterFactory();
    }
}
