package com.gallarix.core.injection;

import com.gallarix.core.dao.AppChangeDao;
import com.gallarix.core.db.DatabaseHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the DAO of the recorded app changes from the component's one DatabaseHolder.
 */
public final class AppChangeDaoFactory implements Factory<AppChangeDao> {
    private final InjectionModule module;
    private final Provider<DatabaseHolder> databaseProvider;

    public AppChangeDaoFactory(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public AppChangeDao get() {
        return Preconditions.checkNotNull(
                module.provideAppChangeDao(databaseProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static AppChangeDaoFactory create(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        return new AppChangeDaoFactory(module, databaseProvider);
    }
}
