/*
 * Supplies a ThreatDao by fetching the DatabaseHolder from its Provider and passing it to
 * InjectionModule.provideThreatDao. Each get call repeats this with nothing stored, and
 * checkNotNull throws if the module returns null.
 */
package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import com.gallarix.core.dao.ThreatDao;
import com.gallarix.core.db.DatabaseHolder;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ThreatDaoFactory implements Factory<ThreatDao> {
  private final InjectionModule module;

  private final Provider<DatabaseHolder> databaseProvider;

  public ThreatDaoFactory(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ThreatDao get() {
    return provide();
  }

  public ThreatDao provide() {
    // The holder is obtained before the module runs, so a failure to build the database surfaces
    // here first.
    return checkNotNull(
        module.provideThreatDao(databaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static ThreatDaoFactory create(
      InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
    return new ThreatDaoFactory(module, databaseProvider);
  }
}
