package com.gallarix.core.injection;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallarix.core.common.preferences.DeviceSettings;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.nativeapi.NativeApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Each get() builds a new DeviceSettings through the module.
 */
public final class DeviceSettingsFactory implements Factory<DeviceSettings> {
    private final InjectionModule module;
    private final Provider<Context> contextProvider;
    private final Provider<SharedPreferences> preferencesProvider;
    private final Provider<JsonConverter> jsonConverterProvider;
    private final Provider<NativeApi> nativeApiProvider;

    public DeviceSettingsFactory(InjectionModule module,
                                Provider<Context> contextProvider,
                                Provider<SharedPreferences> preferencesProvider,
                                Provider<JsonConverter> jsonConverterProvider,
                                Provider<NativeApi> nativeApiProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.preferencesProvider = preferencesProvider;
        this.jsonConverterProvider = jsonConverterProvider;
        this.nativeApiProvider = nativeApiProvider;
    }

    @Override
    public DeviceSettings get() {
        return Preconditions.checkNotNull(
                module.createDataStore(contextProvider.get(), preferencesProvider.get(),
                    jsonConverterProvider.get(), nativeApiProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static DeviceSettingsFactory create(InjectionModule module,
                                              Provider<Context> contextProvider,
                                              Provider<SharedPreferences> preferencesProvider,
                                              Provider<JsonConverter> jsonConverterProvider,
                                              Provider<NativeApi> nativeApiProvider) {
        return new DeviceSettingsFactory(module, contextProvider, preferencesProvider, jsonConverterProvider,
                nativeApiProvider);
    }
}
