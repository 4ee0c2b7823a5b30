/*
 * Produces a TrustAllHttpClient on each get call by taking a Builder and Utils from their
 * providers and passing them to InjectionModule.provideHttpRequester. Every call builds a new
 * client, and a null result is rejected by checkNotNull.
 */
package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import com.gallarix.core.common.http.TrustAllHttpClient;
import com.gallarix.core.common.utils.Utils;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class TrustAllHttpClientFactory implements Factory<TrustAllHttpClient> {
  private final InjectionModule module;

  private final Provider<okhttp3.OkHttpClient.Builder> appConfigProvider;

  private final Provider<Utils> utilsProvider;

  public TrustAllHttpClientFactory(
      InjectionModule module,
      Provider<okhttp3.OkHttpClient.Builder> appConfigProvider,
      Provider<Utils> utilsProvider) {
    this.module = module;
    this.appConfigProvider = appConfigProvider;
    this.utilsProvider = utilsProvider;
  }

  @Override
  public TrustAllHttpClient get() {
    return provide();
  }

  public TrustAllHttpClient provide() {
    // The Builder is fetched before Utils. Unlike the Mtp and Wookie factories, no NetworkUtils is
    // needed.
    return checkNotNull(
        module.provideHttpRequester(appConfigProvider.get(), utilsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only wraps the constructor, so null inputs are discovered when provide runs rather than here.
   */
  public static TrustAllHttpClientFactory create(
      InjectionModule module,
      Provider<okhttp3.OkHttpClient.Builder> appConfigProvider,
      Provider<Utils> utilsProvider) {
    return new TrustAllHttpClientFactory(module, appConfigProvider, utilsProvider);
  }
}
