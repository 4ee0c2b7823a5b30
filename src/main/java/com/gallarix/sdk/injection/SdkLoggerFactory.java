/*
 * Supplies the SDK logger by calling provideSdkLogger on the held module for every get, so each
 * call returns a new logger, and fails with a NullPointerException if the module returns null.
 */
package com.gallarix.sdk.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.gallarix.sdk.logging.AndroidLogger;

public final class SdkLoggerFactory implements Factory<AndroidLogger> {
    private final SdkInjectionModule module;

    public SdkLoggerFactory(SdkInjectionModule module) {
        this.module = module;
    }

    @Override
    public AndroidLogger get() {
        return provide();
    }

    public AndroidLogger provide() {
        return Preconditions.checkNotNull(module.provideSdkLogger(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static SdkLoggerFactory create(SdkInjectionModule module) {
        return new SdkLoggerFactory(module);
    }
}
