/*
 * Supplies an AppThreatFactorsDao by fetching the DatabaseHolder from its Provider and passing it
 * to InjectionModule.provideAppThreatFactorsDao. Nothing is cached, so every get call repeats both
 * steps. A null from the module is rejected by checkNotNull with an exception rather than
 * returned.
 */
package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import com.gallarix.core.dao.AppThreatFactorsDao;
import com.gallarix.core.db.DatabaseHolder;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class AppThreatFactorsDaoFactory implements Factory<AppThreatFactorsDao> {
  private final InjectionModule module;

  private final Provider<DatabaseHolder> databaseProvider;

  public AppThreatFactorsDaoFactory(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AppThreatFactorsDao get() {
    return provide();
  }

  public AppThreatFactorsDao provide() {
    // The holder is requested first and the module runs after it, so a Provider that fails to
    // build the database stops the call before the module is reached.
    return checkNotNull(
        module.provideAppThreatFactorsDao(databaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AppThreatFactorsDaoFactory create(
      InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
    return new AppThreatFactorsDaoFactory(module, databaseProvider);
  }
}
