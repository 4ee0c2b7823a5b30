package com.gallarix.core.nativeapi;

import dagger.internal.Factory;

/**
 * Each get() builds a new NativeApi.
 */
public final class NativeApiFactory implements Factory<NativeApi> {
    public NativeApiFactory() {
    }

    @Override
    public NativeApi get() {
        return new NativeApi();
    }

    public static NativeApiFactory create() {
        return new NativeApiFactory();
    }
}
