/*
 * Supplies an OkHttpClient.Builder to Dagger by taking an OkHttpClient from the provider and
 * passing it to the module's provideAppConfig.
 */
package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class HttpClientConfigFactory implements Factory<okhttp3.OkHttpClient.Builder> {
  private final InjectionModule module;

  private final Provider<okhttp3.OkHttpClient> appProvider;

  public HttpClientConfigFactory(InjectionModule module, Provider<okhttp3.OkHttpClient> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public okhttp3.OkHttpClient.Builder get() {
    return provide();
  }

  /**
   * Each call asks the provider for a client again, with no caching here; a null builder from the
   * module throws NullPointerException with this message.
   */
  public okhttp3.OkHttpClient.Builder provide() {
    return checkNotNull(
        module.provideAppConfig(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static HttpClientConfigFactory create(InjectionModule module, Provider<okhttp3.OkHttpClient> appProvider) {
    return new HttpClientConfigFactory(module, appProvider);
  }
}
