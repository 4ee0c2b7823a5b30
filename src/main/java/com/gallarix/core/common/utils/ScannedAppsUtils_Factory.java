package com.gallarix.core.common.utils;

import com.gallarix.a.a.a_2;
import com.gallarix.core.db.DatabaseHolder;
import com.gallarix.dagger.internal.Factory;

/**
 * Every get() builds a new ScannedAppsUtils and fetches the DatabaseHolder at that moment. No
 * instance is cached here.
 */
public final class ScannedAppsUtils_Factory implements Factory<ScannedAppsUtils> {
  private final a_2<DatabaseHolder> databaseHandlerProvider;

  public ScannedAppsUtils_Factory(a_2<DatabaseHolder> databaseHandlerProvider) {
    this.databaseHandlerProvider = databaseHandlerProvider;
  }

  @Override
  public ScannedAppsUtils get() {
    return new ScannedAppsUtils(databaseHandlerProvider.get());
  }

  public static ScannedAppsUtils_Factory create(a_2<DatabaseHolder> databaseHandlerProvider) {
    return new ScannedAppsUtils_Factory(databaseHandlerProvider);
  }
}
