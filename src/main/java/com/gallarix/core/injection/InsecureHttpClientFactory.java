package com.gallarix.core.injection;

import static com.gallarix.dagger.internal.Preconditions.checkNotNull;

import com.gallarix.core.common.http.InsecureHttpClient;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.javax.inject.Provider;

public final class InsecureHttpClientFactory implements Factory<InsecureHttpClient> {
  private final InjectionModule module;

  private final Provider<c.ab.a_2> appConfigProvider;

  private final Provider<Utils> utilsProvider;

  public InsecureHttpClientFactory(
      InjectionModule module,
      Provider<c.ab.a_2> appConfigProvider,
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
    return checkNotNull(
        module.provideHttpSender(appConfigProvider.get(), utilsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static InsecureHttpClientFactory create(
      InjectionModule module,
      Provider<c.ab.a_2> appConfigProvider,
      Provider<Utils> utilsProvider) {
    return new InsecureHttpClientFactory(module, appConfigProvider, utilsProvider);
  }
}
