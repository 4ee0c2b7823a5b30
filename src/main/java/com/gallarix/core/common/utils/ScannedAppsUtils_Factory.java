/*
 * Dagger factory that builds a new ScannedAppsUtils on every get(). It asks the DatabaseHolder
 * provider again each time, so whether instances share a holder depends on that provider's scope.
 */
package com.gallarix.core.common.utils;

import javax.inject.Provider;
import com.gallarix.core.db.DatabaseHolder;
import dagger.internal.Factory;

public final class ScannedAppsUtils_Factory implements Factory<ScannedAppsUtils> {
  private final Provider<DatabaseHolder> databaseHandlerProvider;

  public ScannedAppsUtils_Factory(Provider<DatabaseHolder> databaseHandlerProvider) {
    this.databaseHandlerProvider = databaseHandlerProvider;
  }

  @Override
  public ScannedAppsUtils get() {
    return new ScannedAppsUtils(databaseHandlerProvider.get());
  }

  public static ScannedAppsUtils_Factory create(Provider<DatabaseHolder> databaseHandlerProvider) {
    return new ScannedAppsUtils_Factory(databaseHandlerProvider);
  }
}
