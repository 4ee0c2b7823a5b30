package com.gallarix.core.injection;

import static com.gallarix.dagger.internal.Preconditions.checkNotNull;

import com.gallarix.core.dao.ArpRecordDao;
import com.gallarix.core.db.DatabaseHolder;
import com.gallarix.dagger.internal.Factory;
import com.gallarix.javax.inject.Provider;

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

  public static ArpRecordDaoFactory create(
      InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
    return new ArpRecordDaoFactory(module, databaseProvider);
  }
}
