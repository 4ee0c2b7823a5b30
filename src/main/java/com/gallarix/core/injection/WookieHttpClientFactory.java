/*
 * Produces a WookieHttpClient on each get call. It takes a Builder, NetworkUtils and Utils from
 * their providers and passes them to InjectionModule.provideSecureHttpClient, which adds the user
 * agent and the same fixed hex string that the MtpHttpClient receives. Nothing is cached, and
 * checkNotNull turns a null result into an exception.
 */
package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import com.gallarix.core.common.http.WookieHttpClient;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.utils.Utils;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class WookieHttpClientFactory implements Factory<WookieHttpClient> {
  private final InjectionModule module;

  private final Provider<okhttp3.OkHttpClient.Builder> appConfigProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<Utils> utilsProvider;

  public WookieHttpClientFactory(
      InjectionModule module,
      Provider<okhttp3.OkHttpClient.Builder> appConfigProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<Utils> utilsProvider) {
    this.module = module;
    this.appConfigProvider = appConfigProvider;
    this.networkUtilsProvider = networkUtilsProvider;
    this.utilsProvider = utilsProvider;
  }

  @Override
  public WookieHttpClient get() {
    return provide();
  }

  public WookieHttpClient provide() {
    // The arguments are fetched in the order Builder, NetworkUtils, Utils, mirroring
    // MtpHttpClientFactory, so both factories call their providers in the same sequence.
    return checkNotNull(
        module.provideSecureHttpClient(
            appConfigProvider.get(), networkUtilsProvider.get(), utilsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Adds no validation over the constructor; a null provider only throws when provide dereferences
   * it.
   */
  public static WookieHttpClientFactory create(
      InjectionModule module,
      Provider<okhttp3.OkHttpClient.Builder> appConfigProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<Utils> utilsProvider) {
    return new WookieHttpClientFactory(module, appConfigProvider, networkUtilsProvider, utilsProvider);
  }
}
