package com.gallarix.core.injection;

import com.gallarix.core.dao.PolicyApplicationDao;
import com.gallarix.core.db.DatabaseHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the DAO of the policy applications from the component's one DatabaseHolder.
 */
public final class PolicyApplicationDaoFactory implements Factory<PolicyApplicationDao> {
    private final InjectionModule module;
    private final Provider<DatabaseHolder> databaseProvider;

    public PolicyApplicationDaoFactory(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public PolicyApplicationDao get() {
        return Preconditions.checkNotNull(
                module.providePolicyApplicationDao(databaseProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static PolicyApplicationDaoFactory create(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        return new PolicyApplicationDaoFactory(module, databaseProvider);
    }
}
