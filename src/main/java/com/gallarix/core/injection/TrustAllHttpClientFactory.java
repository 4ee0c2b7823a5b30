package com.gallarix.core.injection;

import static com.gallarix.dagger.internal.Preconditions.checkNotNull;

import com.gallarix.core.common.http.TrustAllHttpClient;
import com.gallarix.core.common.utils.Utils;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.javax.inject.Provider;

public final class TrustAllHttpClientFactory implements Factory<TrustAllHttpClient> {
  private final InjectionModule module;

  private final Provider<c.ab.a_2> appConfigProvider;

  private final Provider<Utils> utilsProvider;

  public TrustAllHttpClientFactory(
      InjectionModule module,
      Provider<c.ab.a_2> appConfigProvider,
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
    return checkNotNull(
        module.provideHttpRequester(appConfigProvider.get(), utilsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TrustAllHttpClientFactory create(
      InjectionModule module,
      Provider<c.ab.a_2> appConfigProvider,
      Provider<Utils> utilsProvider) {
    return new TrustAllHttpClientFactory(module, appConfigProvider, utilsProvider);
  }
}
