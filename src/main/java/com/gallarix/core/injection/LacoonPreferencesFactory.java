package com.gallarix.core.injection;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the shared preferences "com.lacoon" that DeviceSettings and SdkConfigStore are kept in.
 */
public final class LacoonPreferencesFactory implements Factory<SharedPreferences> {
    private final InjectionModule module;
    private final Provider<Context> contextProvider;

    public LacoonPreferencesFactory(InjectionModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public SharedPreferences get() {
        return Preconditions.checkNotNull(
                module.providePreferences(contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static LacoonPreferencesFactory create(InjectionModule module, Provider<Context> contextProvider) {
        return new LacoonPreferencesFactory(module, contextProvider);
    }
}
