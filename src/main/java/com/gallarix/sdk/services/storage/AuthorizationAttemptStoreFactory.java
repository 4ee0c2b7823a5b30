package com.gallarix.sdk.services.storage;

import android.content.SharedPreferences;

import com.gallarix.core.nativeapi.NativeApi;
import com.gallarix.sdk.settings.AuthorizationAttemptStore;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new AuthorizationAttemptStore over the timeout preferences.
 */
public final class AuthorizationAttemptStoreFactory implements Factory<AuthorizationAttemptStore> {
    private final Provider<SharedPreferences> timeoutPreferencesProvider;
    private final Provider<NativeApi> nativeApiProvider;

    public AuthorizationAttemptStoreFactory(Provider<SharedPreferences> timeoutPreferencesProvider,
                                            Provider<NativeApi> nativeApiProvider) {
        this.timeoutPreferencesProvider = timeoutPreferencesProvider;
        this.nativeApiProvider = nativeApiProvider;
    }

    @Override
    public AuthorizationAttemptStore get() {
        return new AuthorizationAttemptStore(timeoutPreferencesProvider.get(), nativeApiProvider.get());
    }

    public static AuthorizationAttemptStoreFactory create(Provider<SharedPreferences> timeoutPreferencesProvider,
                                                          Provider<NativeApi> nativeApiProvider) {
        return new AuthorizationAttemptStoreFactory(timeoutPreferencesProvider, nativeApiProvider);
    }
}
