package com.gallarix.core.injection;

import static com.gallarix.dagger.internal.Preconditions.checkNotNull;

import com.gallarix.dagger.internal.Factory;
import com.gallarix.javax.inject.Provider;

public final class AppConfigFactory implements Factory<c.ab.a_2> {
  private final InjectionModule module;

  private final Provider<c.ab> appProvider;

  public AppConfigFactory(InjectionModule module, Provider<c.ab> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public c.ab.a_2 get() {
    return provide();
  }

  public c.ab.a_2 provide() {
    return checkNotNull(
        module.provideAppConfig(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppConfigFactory create(InjectionModule module, Provider<c.ab> appProvider) {
    return new AppConfigFactory(module, appProvider);
  }
}
