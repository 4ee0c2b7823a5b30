package com.gallarix.core.injection;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the shared preferences "com.gallarix.sdk.timeout" of the authorization attempt store.
 */
public final class TimeoutPreferencesFactory implements Factory<SharedPreferences> {
    private final InjectionModule module;
    private final Provider<Context> contextProvider;

    public TimeoutPreferencesFactory(InjectionModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public SharedPreferences get() {
        return Preconditions.checkNotNull(
                module.provideTimeoutPreferences(contextProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static TimeoutPreferencesFactory create(InjectionModule module, Provider<Context> contextProvider) {
        return new TimeoutPreferencesFactory(module, contextProvider);
    }
}
