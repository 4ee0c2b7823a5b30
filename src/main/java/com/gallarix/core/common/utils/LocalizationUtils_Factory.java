/*
 * Dagger factory that builds a LocalizationUtils with the no-arg constructor and then assigns its
 * context field from the provider, giving a fresh instance on every get call.
 */
package com.gallarix.core.common.utils;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class LocalizationUtils_Factory implements Factory<LocalizationUtils> {
  private final Provider<Context> mContextProvider;

  public LocalizationUtils_Factory(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  @Override
  public LocalizationUtils get() {
    LocalizationUtils instance = new LocalizationUtils();
    LocalizationUtils_MembersInjector.injectMContext(instance, mContextProvider.get());
    return instance;
  }

  public static LocalizationUtils_Factory create(Provider<Context> mContextProvider) {
      return new LocalizationUtils_Factory(mContextProvider);
  }

  /**
   * Returns an instance without a context, because nothing here assigns mContext.
   */
  public static LocalizationUtils newLocalizationUtils() {
      return new LocalizationUtils();
  }
}
