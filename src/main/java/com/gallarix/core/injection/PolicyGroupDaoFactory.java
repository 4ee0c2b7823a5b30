package com.gallarix.core.injection;

import com.gallarix.core.dao.PolicyGroupDao;
import com.gallarix.core.db.DatabaseHolder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Supplies the DAO of the policy groups from the component's one DatabaseHolder.
 */
public final class PolicyGroupDaoFactory implements Factory<PolicyGroupDao> {
    private final InjectionModule module;
    private final Provider<DatabaseHolder> databaseProvider;

    public PolicyGroupDaoFactory(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public PolicyGroupDao get() {
        return Preconditions.checkNotNull(
                module.providePolicyGroupDao(databaseProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static PolicyGroupDaoFactory create(InjectionModule module, Provider<DatabaseHolder> databaseProvider) {
        return new PolicyGroupDaoFactory(module, databaseProvider);
    }
}
