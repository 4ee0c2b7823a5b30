/*
 * Supplies an OkHttpClient to Dagger by calling the module's createOkHttpClient on every get(),
 * with no caching in this factory.
 */
package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

public final class OkHttpClientFactory implements Factory<okhttp3.OkHttpClient> {
  private final InjectionModule module;

  public OkHttpClientFactory(InjectionModule module) {
    this.module = module;
  }

  @Override
  public okhttp3.OkHttpClient get() {
    return provide();
  }

  /**
   * A null client from the module fails fast with NullPointerException instead of reaching
   * dependents.
   */
  public okhttp3.OkHttpClient provide() {
    return checkNotNull(
        module.createOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static OkHttpClientFactory create(InjectionModule module) {
    return new OkHttpClientFactory(module);
  }
}
