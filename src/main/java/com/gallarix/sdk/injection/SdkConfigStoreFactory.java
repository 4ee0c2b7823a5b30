/*
 * Supplies an SdkConfigStore to a Dagger component by taking a Context, SharedPreferences, a
 * JsonConverter and a NativeApi from their Providers and passing them to
 * SdkInjectionModule.provideSdkStorage. Nothing is resolved at construction. Each get resolves all
 * four Providers and calls the module method once, and a null result becomes a
 * NullPointerException.
 */
package com.gallarix.sdk.injection;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Provider;
import com.gallarix.core.json.JsonConverter;
import com.gallarix.core.nativeapi.NativeApi;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import com.gallarix.sdk.settings.SdkConfigStore;

public final class SdkConfigStoreFactory implements Factory<SdkConfigStore> {
  private final SdkInjectionModule module;
  private final Provider<Context> contextProvider;
  private final Provider<SharedPreferences> sharedPreferencesProvider;
  private final Provider<JsonConverter> jsonConverterProvider;
  private final Provider<NativeApi> nativeApiProvider;

  public SdkConfigStoreFactory(final SdkInjectionModule module, final Provider<Context> contextProvider, final Provider<SharedPreferences> sharedPreferencesProvider, final Provider<JsonConverter> jsonConverterProvider, final Provider<NativeApi> nativeApiProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.jsonConverterProvider = jsonConverterProvider;
    this.nativeApiProvider = nativeApiProvider;
  }

  @Override
  public SdkConfigStore get() {
    return provide();
  }

  public SdkConfigStore provide() {
    // Arguments are resolved left to right, so the Context Provider runs first; a Provider that
    // throws stops the chain before provideSdkStorage is reached.
    return Preconditions.checkNotNull(module.provideSdkStorage(contextProvider.get(), sharedPreferencesProvider.get(), jsonConverterProvider.get(), nativeApiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Same as the constructor; a new factory is returned on each call.
   */
  public static SdkConfigStoreFactory create(final SdkInjectionModule module, final Provider<Context> contextProvider, final Provider<SharedPreferences> sharedPreferencesProvider, final Provider<JsonConverter> jsonConverterProvider, final Provider<NativeApi> nativeApiProvider) {
    return new SdkConfigStoreFactory(module, contextProvider, sharedPreferencesProvider, jsonConverterProvider, nativeApiProvider);
  }
}
