package com.gallarix.sdk.json;

import com.gallarix.sdk.serialization.SdkGsonBuilder;

import dagger.internal.Factory;

/**
 * Each get() builds a new SdkGsonBuilder.
 */
public final class SdkGsonBuilderFactory implements Factory<SdkGsonBuilder> {
    private static final SdkGsonBuilderFactory INSTANCE = new SdkGsonBuilderFactory();

    @Override
    public SdkGsonBuilder get() {
        return new SdkGsonBuilder();
    }

    public static SdkGsonBuilderFactory create() {
        return INSTANCE;
    }
}
