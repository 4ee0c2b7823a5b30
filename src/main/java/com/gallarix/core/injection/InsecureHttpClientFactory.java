/*
 * Produces an InsecureHttpClient on each get call by taking a Builder and Utils from their
 * providers and passing them to InjectionModule.provideHttpSender. No client is kept between
 * calls, so every call builds a new one. A null from the module is turned into an exception by
 * checkNotNull.
 */
package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import com.gallarix.core.common.http.InsecureHttpClient;
import com.gallarix.core.common.utils.Utils;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class InsecureHttpClientFactory implements Factory<InsecureHttpClient> {
  private final InjectionModule module;

  private final Provider<okhttp3.OkHttpClient.Builder> appConfigProvider;

  private final Provider<Utils> utilsProvider;

  public InsecureHttpClientFactory(
      InjectionModule module,
      Provider<okhttp3.OkHttpClient.Builder> appConfigProvider,
      Provider<Utils> utilsProvider) {
    this.module = module;
    this.appConfigProvider = appConfigProvider;
    this.utilsProvider = utilsProvider;
  }

  @Override
  public InsecureHttpClient get() {
    return provide();
  }

  public InsecureHttpClient provide() {
    // The Builder provider is called before the Utils provider. The module then reads only the
    // user agent from Utils.
    return checkNotNull(
        module.provideHttpSender(appConfigProvider.get(), utilsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Adds no checks, so a null provider fails only once provide dereferences it.
   */
  public static InsecureHttpClientFactory create(
      InjectionModule module,
      Provider<okhttp3.OkHttpClient.Builder> appConfigProvider,
      Provider<Utils> utilsProvider) {
    return new InsecureHttpClientFactory(module, appConfigProvider, utilsProvider);
  }
}
