/*
 * Supplies an ArpRecordDao by fetching the DatabaseHolder from its Provider and handing it to
 * InjectionModule.provideArpRecordDao. Each get call repeats this with nothing kept between calls.
 * A null from the module becomes an exception through checkNotNull.
 */
package com.gallarix.core.injection;

import static dagger.internal.Preconditions.checkNotNull;

import com.gallarix.core.dao.ArpRecordDao;
import com.gallarix.core.db.DatabaseHolder;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ArpRecordDaoFactory implements Factory<ArpRecordDao> {
  private final InjectionModule module;

  private final Provider<DatabaseHolder> databaseProvider;

  public ArpRecordDaoFactory(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public ArpRecordDao get() {
    return provide();
  }

  public ArpRecordDao provide() {
    return checkNotNull(
        module.provideArpRecordDao(databaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Adds no checks of its own, so a null module or provider only fails later, when provide runs.
   */
  public static ArpRecordDaoFactory create(
      InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
    return new ArpRecordDaoFactory(module, databaseProvider);
  }
}
