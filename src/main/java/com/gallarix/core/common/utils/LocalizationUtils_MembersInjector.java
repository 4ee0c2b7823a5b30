/*
 * Assigns the context dependency into an existing LocalizationUtils by writing its package-private
 * field directly. It does this either through the instance method, using the stored provider, or
 * through the static helper.
 */
package com.gallarix.core.common.utils;

import android.content.Context;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LocalizationUtils_MembersInjector implements MembersInjector<LocalizationUtils> {
  private final Provider<Context> mContextProvider;

  public LocalizationUtils_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<LocalizationUtils> create(Provider<Context> mContextProvider) {
      return new LocalizationUtils_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(LocalizationUtils instance) {
    injectMContext(instance, mContextProvider.get());
  }

  /**
   * Static so the factory can reuse it with a context it has already resolved.
   */
  public static void injectMContext(LocalizationUtils instance, Context mContext) {
    instance.mContext = mContext;
  }
}
