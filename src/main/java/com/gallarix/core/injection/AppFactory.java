package com.gallarix.core.injection;

import static com.gallarix.dagger.internal.Preconditions.checkNotNull;

import com.gallarix.dagger.internal.Factory;

public final class AppFactory implements Factory<c.ab> {
  private final InjectionModule module;

  public AppFactory(InjectionModule module) {
    this.module = module;
  }

  @Override
  public c.ab get() {
    return provide();
  }

  public c.ab provide() {
    return checkNotNull(
        module.createAppComponent(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppFactory create(InjectionModule module) {
    return new AppFactory(module);
  }
}
