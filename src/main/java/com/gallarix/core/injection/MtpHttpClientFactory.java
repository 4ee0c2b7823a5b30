/*
 * Produces an MtpHttpClient on each get call. It takes a Builder, NetworkUtils and Utils from
 * their providers and passes them to InjectionModule.provideHttpClient, which adds the user agent
 * and a fixed hex string. Nothing is cached between calls, and checkNotNull turns a null result
 * into an exception.
 */
package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import com.gallarix.core.common.http.MtpHttpClient;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.utils.Utils;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class MtpHttpClientFactory implements Factory<MtpHttpClient> {
  private final InjectionModule module;

  private final Provider<okhttp3.OkHttpClient.Builder> appConfigProvider;

  private final Provider<NetworkUtils> networkUtilsProvider;

  private final Provider<Utils> utilsProvider;

  public MtpHttpClientFactory(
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
  public MtpHttpClient get() {
    return provide();
  }

  public MtpHttpClient provide() {
    // The arguments are fetched in the order Builder, NetworkUtils, Utils before the module runs,
    // so a failing provider stops the call before any client is built.
    return checkNotNull(
        module.provideHttpClient(
            appConfigProvider.get(), networkUtilsProvider.get(), utilsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Does the same as the constructor and adds no validation; a null provider only surfaces as an
   * exception when provide runs.
   */
  public static MtpHttpClientFactory create(
      InjectionModule module,
      Provider<okhttp3.OkHttpClient.Builder> appConfigProvider,
      Provider<NetworkUtils> networkUtilsProvider,
      Provider<Utils> utilsProvider) {
    return new MtpHttpClientFactory(module, appConfigProvider, networkUtilsProvider, utilsProvider);
  }
}
