package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import dagger.internal.Factory;

public final class AppFactory implements Factory<okhttp3.OkHttpClient> {
  private final InjectionModule module;

  public AppFactory(InjectionModule module) {
    this.module = module;
  }

  @Override
  public okhttp3.OkHttpClient get() {
    return provide();
  }

  public okhttp3.OkHttpClient provide() {
    return checkNotNull(
        module.createAppComponent(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppFactory create(InjectionModule module) {
    return new AppFactory(module);
  }
}
