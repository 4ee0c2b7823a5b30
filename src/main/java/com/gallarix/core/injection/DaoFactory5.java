package com.gallarix.core.injection;

import com.gallarix.core.dao.PolicyApplicationDao;
import com.gallarix.core.db.DatabaseHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the DAO of the policy applications from the component's one DatabaseHolder.
 */
public final class DaoFactory5 implements Factory<PolicyApplicationDao> {
    private final InjectionModule module;
    private final Provider<DatabaseHolder> databaseProvider;

    public DaoFactory5(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public PolicyApplicationDao get() {
        return Preconditions.checkNotNull(
                module.providePolicyApplicationDao(databaseProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static DaoFactory5 create(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        return new DaoFactory5(module, databaseProvider);
    }
}
